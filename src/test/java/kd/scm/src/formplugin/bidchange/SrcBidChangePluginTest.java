/*
 * Drives the bid change plugin through the scripted host and checks the printed lines for the
 * project F7 filter and for the forms the detail clicks open.
 */
package kd.scm.src.formplugin.bidchange;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcBidChangePluginTest {

    @Test
    public void projectF7KeepsTheSourceTypesOfTheShowParameterAndDetailOpensTheBill() {
        // With sourcetype 01 passed as a show parameter, the project F7 is filtered to that type
        // and offers only project 1.
        List<String> out = BidchangeHost.run("param sourcetype 01", "open src_bidchange bidchange.SrcBidChangePlugin 801",
                "f7 project", "detail project", "detail currentnode", "detail apply");
        assertThat(out, hasItem("filter: sourcetype.number in ('01')"));
        assertThat(out, hasItem("f7rows: src_project#1(multi)"));
        assertThat(out, hasItem("showForm: src_project pk=1 {}"));
        // The apply detail must not open a form with a null key.
        assertThat(out, not(hasItem("showForm: src_apply pk=null")));
    }

    @Test
    public void withoutSourceTypesEveryProjectIsOfferedAndTheNodeOpensTheApply() {
        List<String> out = BidchangeHost.run("open src_bidchange bidchange.SrcBidChangePlugin 803", "f7 project",
                "detail currentnode");
        // Without the parameter, both projects are listed.
        assertThat(out, hasItem("f7rows: src_project#1(multi), src_project#2(single)"));
        assertThat(out, hasItem("showForm: src_apply pk=1601 {}"));
    }
}

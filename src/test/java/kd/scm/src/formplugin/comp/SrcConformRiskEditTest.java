/*
 * Checks risk querying on supplier selection 1. Queryrisk sets the risk counts, and the enroll
 * risk link of row 0 opens the risk list filtered to supplier 202.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcConformRiskEditTest {

    @Test
    public void queryRiskCountsEachSuppliersRisksAndALinkListsThem() {
        List<String> out = Comp1Host.run("open src_supplier_select comp.SrcConformRiskEdit 1", "op queryrisk",
                "link enrollrisknum 0");
        assertThat(out, hasItem("changed: risknum = 2"));
        assertThat(out, hasItem("changed: enrollrisknum = 1"));
        assertThat(out, hasItem("showForm: pds_riskinfo {} filter=[supplier = 202]"));
    }
}

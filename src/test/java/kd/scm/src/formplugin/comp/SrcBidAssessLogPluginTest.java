/*
 * Checks that configquery on the bid assessment log opens the bid-open configuration query form,
 * keyed by the project set in projectf7.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcBidAssessLogPluginTest {

    @Test
    public void configQueryOpensTheProjectsBidOpenConfiguration() {
        List<String> out = Comp1Host.run("open src_bidassesslog comp.SrcBidAssessLogPlugin", "set projectf7 1",
                "op configquery");
        assertThat(out, hasItem("showForm: src_bidopenconfigquery pk=1 {}"));
    }
}

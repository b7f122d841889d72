/*
 * Checks the business summary of a bid assessment, where rows show rank, quote and base value with
 * the supplier columns hidden. Under assessment 40 the base value stays editable. Under 41 the
 * disabling line for basevalue row -1 appears.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcBidassessBizsumEditTest {

    @Test
    public void rowsAreRankedAndAManualBaseValueStaysEditable() {
        List<String> out = Comp1Host.child("src_bidassess 40", "src_bidassess_bizsum comp.SrcBidassessBizsumEdit 40",
                "show entryentity");
        assertThat(out, hasItem("visible: supplier,suppliername=false"));
        assertThat(out, hasItem("row: entryentity[0] supplier=bd_supplier#201(S1), package=src_package#801(Lot1), "
                + "purlist=src_purlist#501(Pipe), rank=1, quote=95, basevalue=90, id=1902"));
        assertThat(out, not(hasItem("enable: basevalue row -1=false")));
    }

    @Test
    public void aComputedBaseValueIsLocked() {
        List<String> out = Comp1Host.child("src_bidassess 41", "src_bidassess_bizsum comp.SrcBidassessBizsumEdit 41");
        assertThat(out, hasItem("enable: basevalue row -1=false"));
    }
}

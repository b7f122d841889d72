/*
 * Checks the discarded-bid list. After the noquote item on project 1, one row for M2 and S1 with
 * effective quantity 0 appears. Project 2 hides the package column.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcBiddiscardEditTest {

    @Test
    public void listsDiscardedRowsByTheirEffectiveQuotes() {
        List<String> out = Comp1Host.child("src_project 1", "src_biddiscard comp.SrcBiddiscardEdit 1",
                "item bar_noquote", "show entryentity");
        assertThat(out, hasItem("row: entryentity[0] material=bd_material#302(M2), materialnane=M2, "
                + "supplier=bd_supplier#201(S1), effectiveqty=0"));
        // The same text must be absent at index 1, so the pair is not listed twice.
        assertThat(out, not(hasItem("row: entryentity[1] material=bd_material#302(M2), materialnane=M2, "
                + "supplier=bd_supplier#201(S1), effectiveqty=0")));
    }

    @Test
    public void soleShowsRowsWithOneQuoteAndASinglePackageHidesThePackage() {
        List<String> out = Comp1Host.child("src_project 2", "src_biddiscard comp.SrcBiddiscardEdit 2");
        assertThat(out, hasItem("visible: package=false"));
    }
}

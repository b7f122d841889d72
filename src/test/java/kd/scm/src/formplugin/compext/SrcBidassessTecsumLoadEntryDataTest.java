/*
 * Loads the technical summary page under comparison 1 and checks which score-task rows are taken
 * from the bill and whether the offline score cells are locked.
 */
package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SrcBidassessTecsumLoadEntryDataTest {

    @Test
    public void theTechnicalRowsOfTheBillLoadAndAreLockedUnderTheComparison() {
        List<String> out = CompextHost.run("src_compare 1", CompextHost.TECSUM, "show entryentity");
        // Tasks 701 and 703 load as rows 0 and 1.
        assertTrue(printed(out, "row: entryentity[0] scoretask=src_scoretask#701, supplier=bd_supplier#201(S1), inputscore=0"));
        assertTrue(printed(out, "row: entryentity[1] scoretask=src_scoretask#703"));
        // Task 702 must not appear anywhere in the output.
        assertFalse(printed(out, "src_scoretask#702"));
        // The inputscore cell of row 1 is disabled.
        assertTrue(printed(out, "enable: inputscore row 1=false"));
    }

    @Test
    public void onlineScoringLocksNothing() {
        // Bill 2 scores online. Row 1 still loads task 703, but no enable line is printed.
        List<String> out = CompextHost.run("src_compare 1", "src_bidassess_tecsum edit.SrcBidassessTecsumEdit 2", "show entryentity");
        assertTrue(printed(out, "row: entryentity[1] scoretask=src_scoretask#703"));
        assertFalse(printed(out, "enable:"));
    }
}

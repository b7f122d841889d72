/*
 * Edits the technical summary, saves it and prints the src_bidassess_tec store to see which bill
 * rows took the values.
 */
package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SrcBidassessTecsumSaveEntryDataTest {

    @Test
    public void theFormsScoresAreWrittenToTheBillsRowsOfTheSameTask() {
        // The score and the note are set on form row 1, which holds task 703.
        List<String> out = CompextHost.run("src_compare 1", CompextHost.TECSUM, "set inputscore 7.5 entryentity 1", "set note ok entryentity 1",
                "op save", "store src_bidassess_tec");
        // The bill row of task 703, id 1303, takes 7.5 and the note "ok".
        assertTrue(printed(out, "id=1303, billid=1, scoretask=src_scoretask#703, supplier=bd_supplier#202(S2), inputscore=7.5, note=ok"));
        // The row of task 702, which the form does not show, keeps an input score of 0.
        assertTrue(printed(out, "id=1302, billid=1, scoretask=src_scoretask#702, supplier=bd_supplier#201(S1), inputscore=0"));
    }

    @Test
    public void anEmptyFormSavesNothing() {
        // Deleting both rows leaves an empty form. The save still succeeds, but no bill row may be
        // written.
        List<String> out = CompextHost.run("src_compare 1", CompextHost.TECSUM, "delrow entryentity 0,1", "op save");
        assertTrue(printed(out, "success: save"));
        assertFalse(printed(out, "saved: src_bidassess_tec#"));
    }
}

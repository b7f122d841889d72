/*
 * Pushes score tasks for the selected tender rows, then prints the score-task and tender-supplier
 * stores. The test checks the created tasks and the pushed flag.
 */
package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.TENDER;
import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SrcBatchPushScoreTaskTest {

    @Test
    public void eachSelectedSupplierGetsATaskPerScorerOfTheBidOpenIndexesAndIsMarkedPushed() {
        // Rows 0 and 1 are selected, and the two "store" steps print the saved records after the
        // bidpush operation.
        List<String> out = CompextHost.run("src_compare 1", TENDER, "row entryentity 0,1", "op bidpush", "store src_scoretask",
                "store src_bidopensupplier");
        // Each task copies the supplier and package from its row and takes the index type, weight
        // and scorer of the bid-open index. A new task starts in status A with no attachments.
        assertTrue(printed(out, "supplier=bd_supplier#202(S2), package=src_packagef7#21, supaptattach=[], indextype=src_indexclass#42, "
                + "basetype=2, bizstatus=A, weight=60, scorer=bos_user#1002(U2)"));
        // Four score tasks must be saved for the two selected rows.
        assertTrue(out.stream().filter(line -> line.startsWith("saved: src_scoretask")).count() == 4);
        // On the pushed tender supplier only isbidpush becomes true, and isdownload stays 0.
        assertTrue(printed(out, "id=602, billid=1, supplier=bd_supplier#202(S2), package=src_packagef7#21, isdownload=0, isbidpush=true"));
    }

    @Test
    public void withNoRowSelectedNothingIsPushed() {
        // Without a "row" step nothing is selected, so no record of any kind may be saved.
        List<String> out = CompextHost.run("src_compare 1", TENDER, "op bidpush");
        assertFalse(printed(out, "saved:"));
    }
}

/*
 * Edits the tender page's rows, saves, and prints the tender-supplier store to see which changed
 * fields reach the records.
 */
package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.TENDER;
import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SrcTenderSupplierSaveEntryDataTest {

    @Test
    public void theRowsEditsAreSavedToTheTenderSuppliersButTheExcludedFieldsNot() {
        // Before the save, the note is changed on row 0 and isdownload on row 1.
        List<String> out = CompextHost.run("src_compare 1", TENDER, "set note changed entryentity 0", "set isdownload 1 entryentity 1",
                "op save", "store src_bidopensupplier");
        // Record 601 takes the new note.
        assertTrue(printed(out, "id=601, billid=1, supplier=bd_supplier#201(S1), package=src_packagef7#21, isdownload=0, isbidpush=false, note=changed"));
        // Record 602 keeps isdownload 0 and its old note, because isdownload is an excluded field
        // and is not written.
        assertTrue(printed(out, "id=602, billid=1, supplier=bd_supplier#202(S2), package=src_packagef7#21, isdownload=0, isbidpush=false, note=old"));
    }
}

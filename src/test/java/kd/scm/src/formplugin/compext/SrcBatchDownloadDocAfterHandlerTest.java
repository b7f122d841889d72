/*
 * Clicks a download cell on the project 1 download page and prints the tender-supplier store. Only
 * the record whose supplier and package both match the click may be flagged as downloaded.
 */
package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SrcBatchDownloadDocAfterHandlerTest {

    @Test
    public void theUsersSupplierIsMarkedDownloadedForTheClickedRowsPackage() {
        // The click is on row 0 of the entry grid, and the "store" step then prints every
        // src_bidopensupplier record so the flags can be compared.
        List<String> out = CompextHost.run("src_project 1", CompextHost.DOWNLOAD, "cell entryentity bidattach 0",
                "store src_bidopensupplier");
        assertTrue(printed(out, "id=601, billid=1, supplier=bd_supplier#201(S1), package=src_packagef7#21, isdownload=1"));
        // Record 602 shares package 21 but has supplier S2, and 603 has supplier S1 but package
        // 22, so a mismatch on either key leaves isdownload at 0.
        assertTrue(printed(out, "id=602, billid=1, supplier=bd_supplier#202(S2), package=src_packagef7#21, isdownload=0"));
        assertTrue(printed(out, "id=603, billid=1, supplier=bd_supplier#201(S1), package=src_packagef7#22, isdownload=0"));
    }

    @Test
    public void aPageNotOpenedFromTheSupplierSideMarksNothing() {
        // Origin is set to 1 before the click, and then no "saved:" line may appear at all.
        List<String> out = CompextHost.run("src_project 1", CompextHost.DOWNLOAD, "set origin 1", "cell entryentity bidattach 0");
        assertFalse(printed(out, "saved:"));
    }
}

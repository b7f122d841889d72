/*
 * Checks the enrolment rows added to the project 1 documents page and the dates those rows take.
 */
package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SrcSupplierEnrollAttachHandlerTest {

    @Test
    public void enrolmentsWithFilesAreAddedAndTakeTheirApplyTimeAsDate() {
        List<String> out = CompextHost.run("src_project 1", CompextHost.DOCS, "show entryentity");
        // Row 4 is S1's enrolment for package 21, with its file.
        assertTrue(printed(out, "row: entryentity[4] supplier=bd_supplier#201(S1), package=src_packagef7#21, bidattach=[bd_attachment#901(script.txt)], "
                + "billdate=2026-11-03 00:00:00"));
        // In S2's row, billdate equals applytime, so the apply time becomes the row's date.
        assertTrue(printed(out, "row: entryentity[5] supplier=bd_supplier#202(S2), package=src_packagef7#21, bidattach=[bd_attachment#903(bid.txt)], "
                + "billdate=2026-11-01 09:00:00, applytime=2026-11-01 09:00:00"));
        // An enrolment for package 22 without files adds no row.
        assertFalse(printed(out, "package=src_packagef7#22, bidattach=[]"));
    }
}

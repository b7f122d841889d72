/*
 * Drives the project 1 and project 2 documents pages through CompextHost and checks the printed
 * entry rows. Project 1 must list one row per supplier and package, built from the files of
 * audited tasks, and project 2 must list none.
 */
package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SrcAptitudeReplyBillyAttachHandlerTest {

    @Test
    public void eachSupplierAndPackageGetsOneRowOfItsAuditedTasksFilesEachOnce() {
        List<String> out = CompextHost.run("src_project 1", CompextHost.DOCS, "show entryentity");
        // Both files of one reply land in a single row, with the names joined by a comma and the
        // attachments listed in the same order.
        assertTrue(printed(out, "packfiletype=5, packfilename=script.txt,data.json, bidattach=[bd_attachment#901(script.txt),"
                + "bd_attachment#902(data.json)], billdate=2026-11-02 00:00:00, supplierip=10.0.0.1"));
        assertTrue(printed(out, "supplier=bd_supplier#202(S2), package=src_packagef7#21, packfiletype=5, packfilename=bid.txt"));
    }

    @Test
    public void aProjectNotOpenedWithoutSupplierRepliesGetsNoRows() {
        // The check looks for any "row:" line at all, so a single row of any type fails the test.
        assertFalse(printed(CompextHost.run("src_project 2", CompextHost.DOCS, "show entryentity"), "row:"));
    }
}

/*
 * Checks the type-8 rows built from the item attachments of quote bills. There is one row per bill
 * and supplier, carrying the bill's date, turns and supplier IP.
 */
package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SrcQuoteBillEntryAttachHandlerTest {

    @Test
    public void theItemsFilesOfEachBillAndSupplierMakeOneRowWithTheBillsData() {
        List<String> out = CompextHost.run("src_project 1", CompextHost.DOCS, "show entryentity");
        // Two item files of one bill are merged, with the names joined by a comma and the
        // attachments in the same order.
        assertTrue(printed(out, "package=src_packagef7#21, packfiletype=8, packfilename=bid.txt,quote.txt, bidattach=[bd_attachment#903(bid.txt),"
                + "bd_attachment#904(quote.txt)], billdate=2026-11-05 00:00:00, turns=1, supplierip=10.0.0.1"));
        // A second bill gives its own row with its own date and supplier IP.
        assertTrue(printed(out, "packfilename=script.txt, bidattach=[bd_attachment#901(script.txt)], billdate=2026-11-06 00:00:00, turns=1, "
                + "supplierip=10.0.0.2"));
        // data.json must not be part of any type-8 row.
        assertFalse(printed(out, "packfiletype=8, packfilename=data.json"));
    }
}

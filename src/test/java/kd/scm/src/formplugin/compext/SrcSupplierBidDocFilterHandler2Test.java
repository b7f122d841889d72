/*
 * Shows the documents page, then runs the registered SrcSupplierBidDocFilterHandler and checks
 * both the rows and the printed filter text.
 */
package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SrcSupplierBidDocFilterHandler2Test {

    @Test
    public void theRegisteredFilterAlsoLetsThePurchasersOwnDocumentsPass() {
        List<String> out = CompextHost.run("src_project 1", CompextHost.DOCS, "show entryentity", "ext SrcSupplierBidDocFilterHandler");
        // Row 0 has no supplier, so a purchaser's own type-1 document passes alongside the
        // supplier rows.
        assertTrue(printed(out, "row: entryentity[0] packfiletype=1, bidattach=[bd_attachment#902(data.json)]"));
        assertTrue(printed(out, "row: entryentity[2] supplier=bd_supplier#202(S2), packfiletype=1, bidattach=[bd_attachment#903(bid.txt)]"));
        // The filter lets through status C, or status A with supplier 0, and it is this second
        // clause that admits documents without a supplier.
        assertTrue(printed(out, "(entrystatus = 'C' OR (entrystatus = 'A' AND (supplier = 0)) OR"));
    }
}

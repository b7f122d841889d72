/*
 * Loads supplier bid-document rows onto the documents page, opened either from project 1 or from
 * bid assessment 1 with bill 502. The tests check the row order and which document types are kept.
 */
package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SrcSupplierBidDocAttachHandlerTest {

    @Test
    public void theSubmittedDocumentsOfTheProjectWithFilesLoadInTheSetOrder() {
        List<String> out = CompextHost.run("src_project 1", CompextHost.DOCS, "show entryentity");
        // The assertions name row indices, so the load order matters: S1's type-1 file must be row
        // 1 and S2's type-2 file row 3.
        assertTrue(printed(out, "row: entryentity[1] supplier=bd_supplier#201(S1), packfiletype=1, bidattach=[bd_attachment#901(script.txt)]"));
        assertTrue(printed(out, "row: entryentity[3] supplier=bd_supplier#202(S2), packfiletype=2, bidattach=[bd_attachment#903(bid.txt)]"));
    }

    @Test
    public void aParallelTechnicalOpeningLeavesTheBusinessDocumentsOut() {
        // The ext step runs the handler with excludedFields=id and entityId=src_bidassess before
        // the rows are shown.
        List<String> out = CompextHost.run("src_bidassess 1", "src_bidassessdoc 502",
                "ext SrcSupplierBidDocAttachHandler excludedFields=id entityId=src_bidassess", "show entryentity");
        assertTrue(printed(out, "row: entryentity[1] supplier=bd_supplier#201(S1), packfiletype=1, bidattach=[bd_attachment#901(script.txt)]"));
        // Only technical documents load here, so S2's bid.txt appears as a type-1 document at row
        // 2.
        assertTrue(printed(out, "row: entryentity[2] supplier=bd_supplier#202(S2), packfiletype=1, bidattach=[bd_attachment#903(bid.txt)]"));
        // No type-2 row may appear at all.
        assertFalse(printed(out, "packfiletype=2"));
    }

    @Test
    public void withDocumentTypesOnlyThoseOfSuppliersLoad() {
        // compKeys=2 limits the load to type-2 documents.
        List<String> out = CompextHost.run("src_bidassess 1", "src_bidassessdoc 502", "ext SrcSupplierBidDocAttachHandler excludedFields=id compKeys=2",
                "show entryentity");
        // A single row is expected, S2's type-2 document, so row 1 must not exist.
        assertTrue(printed(out, "row: entryentity[0] supplier=bd_supplier#202(S2), packfiletype=2"));
        assertFalse(printed(out, "row: entryentity[1]"));
    }
}

/*
 * Checks the bid document package component. Attachment names fill the file name, and save fills
 * the package of the added row. Under quick purchase decision 8, the supplier F7 offers the
 * invited suppliers and batch fill is hidden.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcBidDocPackageEditTest {

    @Test
    public void attachmentsNameTheFileAndSaveFillsTheDefaultPackage() {
        // Attachments 2101 and 2102 become the comma-joined names spec.pdf,price.xlsx in row 0's
        // packfilename.
        List<String> out = Comp1Host.child("src_project 1", "src_purbiddoc comp.SrcBidDocPackageEdit 1",
                "set bidattach 2101,2102 entryentity 0", "op save", "show entryentity");
        assertThat(out, hasItem("visible: package=true"));
        assertThat(out, hasItem("changed: packfilename = spec.pdf,price.xlsx"));
        assertThat(out, hasItem("row: entryentity[1] package=src_package#801(Lot1), packfilename=, bidattach=[], "
                + "id=100002"));
        assertThat(out, hasItem("changed: package = src_package#802(ByItem)"));
    }

    @Test
    public void aQuickPurchaseOffersTheInvitedSuppliersWithoutPackages() {
        List<String> out = Comp1Host.child("src_decision 8", "src_purbiddoc comp.SrcBidDocPackageEdit 1",
                "f7 supplier 0");
        assertThat(out, hasItem("visible: batchfillentry=false"));
        assertThat(out, hasItem("f7rows: bd_supplier#201(S1), bd_supplier#203(S3)"));
    }
}

/*
 * Checks the quick-purchase bid document component. Under decision 8 the entry lists the quoting
 * suppliers, followed by document rows such as S3's, which is tied to project 8 with status C.
 * Decision 7 has a project and is left alone.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcBidDocPackageQuickEditTest {

    @Test
    public void quickPurchaseKeepsQuotingSuppliersAndAddsTheirDocuments() {
        List<String> out = Comp1Host.child("src_decision 8", "src_biddoc_quick comp.SrcBidDocPackageQuickEdit 8",
                "show entryentity");
        assertThat(out, hasItem("row: entryentity[0] supplier=bd_supplier#201(S1), seq=1, packfiletype=1"));
        assertThat(out, hasItem("row: entryentity[2] supplier=bd_supplier#203(S3), packfiletype=2, "
                + "fileclassid=src_fileclass#901(Technical), fileclass=Biz, isneedbiddoc=0, entryparentid=8, "
                + "compkey=src_biddoc_quick, billtype=2, project=src_project#8, entrystatus=C"));
    }

    @Test
    public void aDecisionWithAProjectIsLeftAlone() {
        // The component pk is the same 8 as above and only the parent decision differs, so row 1
        // still shows S2 at seq 2.
        List<String> out = Comp1Host.child("src_decision 7", "src_biddoc_quick comp.SrcBidDocPackageQuickEdit 8",
                "show entryentity");
        assertThat(out, hasItem("row: entryentity[1] supplier=bd_supplier#202(S2), seq=2, packfiletype=1"));
    }
}

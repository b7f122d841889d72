/*
 * A quick-purchase list under decision 4 limits the supplier F7 to tendering suppliers 201 and
 * 202. Closing the form refreshes the decision and stores one line per supplier. Under decision 3
 * there is no refresh, and the filter is not narrowed to 202 alone.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPurListRequireQuickEditTest {

    @Test
    public void aQuickPurchaseGetsALineForEachTenderingSupplierAndOffersTheInvitedOnes() {
        List<String> out = Edit4Host.run("open src_decision kd.bos.bill.AbstractBillPlugIn 4", "parent",
                "open src_purlist_require edit.SrcPurListRequireQuickEdit", "f7 itemsupplier", "close", "store src_purlistf7");
        assertThat(out, hasItems("filter: id in (201,202)", "updateView: src_decision",
                "store: src_purlistf7 id=100002, project=src_decision#4, supplier=bd_supplier#202(S2), purlist=src_purlist#5"));
        out = Edit4Host.run("open src_decision kd.bos.bill.AbstractBillPlugIn 3", "parent",
                "open src_purlist_require edit.SrcPurListRequireQuickEdit", "f7 itemsupplier");
        // Decision 3 is not refreshed, so its view is left as it was.
        assertThat(out, not(hasItem("updateView: src_decision")));
        assertThat(out, not(hasItem("filter: id in (202)")));
    }
}

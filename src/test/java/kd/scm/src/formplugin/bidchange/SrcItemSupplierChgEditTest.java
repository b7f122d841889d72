/*
 * Checks the item supplier change form. The purchase item must be set before suppliers, duplicate
 * items are refused on submit, and a supplier-bound change fills and locks the supplier.
 */
package kd.scm.src.formplugin.bidchange;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcItemSupplierChgEditTest {

    private static final String OPEN = "open src_itemsupplier_chg bidchange.SrcItemSupplierChgEdit";

    @Test
    public void purchaseItemComesBeforeItsSuppliersAndEndedItemsAreLeftOut() {
        List<String> out = BidchangeHost.run("open src_bidchange bidchange.SrcBidChangePlugin 801", "parent", OPEN,
                "addrow entryentity", "f7 purlist 0", "f7 supplier 0", "set purlist 601 entryentity 0", "f7 supplier 0",
                "addrow entryentity", "set purlist 601 entryentity 1", "op submit");
        assertThat(out, hasItem("f7rows: src_purlistf7#601, src_purlistf7#602"));
        assertThat(out, hasItem("tip: 请先选择标的，再选择供应商。"));
        assertThat(out, hasItem("cancel: f7 supplier"));
        // With item 601 set, the supplier F7 leaves out suppliers 201 and 202.
        assertThat(out, hasItem("filter: id not in (201,202)"));
        assertThat(out, hasItem("cancel: submit 第1行与第2行数据重复，请修改。"));
    }

    @Test
    public void aSupplierBoundChangeLocksAndFillsTheSupplier() {
        List<String> out = BidchangeHost.run("open tnd_bidchange kd.bos.bill.AbstractBillPlugIn 805", "parent", OPEN,
                "addrow entryentity", "set purlist 602 entryentity 0");
        // For a supplier-bound change, setting the item disables the supplier field and fills it
        // with S1.
        assertThat(out, hasItem("enable: supplier row -1=false"));
        assertThat(out, hasItem("changed: supplier = [bd_supplier#201(S1)]"));
    }
}

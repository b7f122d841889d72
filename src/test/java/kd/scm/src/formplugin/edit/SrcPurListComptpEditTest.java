/*
 * Loads the audited purchase-list lines of project 1 with their quantity tiers. Setting a tax
 * price fills price and both amounts. Deleting a decided line is refused. A category that does not
 * fit the material is cleared and reported on batch fill or save. Under a purchase list, an empty
 * component cannot be submitted.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItems;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPurListComptpEditTest {

    @Test
    public void theAuditedLinesLoadWithTheirTiersAndTheTaxPriceGivesPriceAndAmounts() {
        // Row 0 gets taxprice 113. Row 1 is then asked to be deleted, and row 0 gets category 312
        // before batch fill and save.
        List<String> out = Edit4Host.inProject(1, "src_purlist_ctp edit.SrcPurListComptpEdit", "show entryentity",
                "set taxprice 113 entryentity 0", "delrow entryentity 1", "set category 312 entryentity 0", "op batchfillentry", "op save",
                "show entryentity");
        // Taxprice 113 gives price 100, amount 1000 and taxamount 1130. These figures imply
        // quantity 10 and a 13 percent rate, since 113 over 1.13 is 100.
        assertThat(out, hasItems("  subentryentity[0] id=1121, tieredqtyfrom=0, tieredqtyto=5", "changed: price = 100",
                "changed: amount = 1000", "changed: taxamount = 1130", "message: 不允许删除已定标分录。", "changed: category = null",
                "message: 字段关系不合法。 第1行，物料和品类关系不合法。"));
        assertThat(String.join("\n", out).contains("srcentryid=1113"), org.hamcrest.CoreMatchers.is(false));
        // the reference price is the latest decided tax price of the material in the list's currency
        assertThat(String.join("\n", out).contains("srcentryid=1111, referprice=118"), org.hamcrest.CoreMatchers.is(true));
    }

    @Test
    public void anEmptyComponentIsNotSubmittedUnderAPurchaseList() {
        // The component opens under purchase list 1 without an id, so it has no content when
        // submitted.
        List<String> out = Edit4Host.run("open src_purlist edit.SrcPurListEdit 1", "parent", "open src_purlist_ctp edit.SrcPurListComptpEdit",
                "op submit");
        // The cancel text says the purchase list has no content.
        assertThat(out, hasItems("cancel: submit 采购清单未填写内容。"));
    }
}

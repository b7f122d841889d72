/*
 * Checks the supplier summary of a direct purchase. Amounts share out into sign amount and order
 * ratio, and an untaxed amount above the taxed one is refused. Submit is cancelled for a missing
 * attachment, save totals the bill, and the supplier link opens the analysis tool.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcDecisionsumSupEditTest {

    @Test
    public void amountsShareOutAndSaveTotalsTheDirectPurchase() {
        List<String> out = Comp1Host.child("src_directpur 9", "src_decisionsumsup comp.SrcDecisionsumSupEdit 9",
                "set amount 1000.00 entryentity 0", "set taxamount 900.00 entryentity 0",
                "set amount 500.00 entryentity 1", "op submit", "set contracttype 1 entryentity 1", "op save",
                "store src_directpur 9", "link supplier 1");
        assertThat(out, hasItem("changed: signamount = 400"));
        assertThat(out, hasItem("message: 中标未税金额应小于等于中标含税金额。"));
        // An order ratio of 33.3333 is 500 of the 1500 total, given as a percentage with four
        // decimals.
        assertThat(out, hasItem("changed: orderratio = 33.3333"));
        assertThat(out, hasItem("cancel: submit 中标供应商(S2),其他签约方未上传附件。"));
        assertThat(out, hasItem("store: src_directpur id=9, billstatus=A, sumamount=1500, sumtaxamount=0"));
        assertThat(out, hasItem("showForm: src_analysetool {} filter=[project = 9 AND (supplier = 202) AND (result not in ('1','3'))]"));
    }
}

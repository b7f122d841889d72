/*
 * Quote components open as pages inside the query form's tabs. After row 1 is selected under
 * project 1, the business terms page, titled Business terms, is shown in tabpageap1. Under project
 * 2 the price list page opens in tabpageap0.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcQuoteBillQueryEditTest {

    @Test
    public void eachQuoteShowsItsComponents() {
        List<String> out = Comp2Host.child("src_project 1", "src_quotebillquery comp.SrcQuoteBillQueryEdit", "row entryentity 1", "close", "close", "open src_project kd.bos.bill.AbstractBillPlugIn 2", "parent", "open src_quotebillquery comp.SrcQuoteBillQueryEdit", "show entryentity");

        // The tab caption is taken from the business terms component, not fixed.
        assertThat(out, hasItem("text: tabpageap1=Business terms"));

        assertThat(out, hasItem("showForm: tnd_quotebizitem pk=3 {targetKey=tabpageap1}"));

        assertThat(out, hasItem("showForm: tnd_quotepurlist pk=2 {targetKey=tabpageap0}"));

    }
}

/*
 * Drives the share form with two winners on list 501 holding 60 and 30 of quantity 10, passed in
 * as purlistid keyed by row number. A save needs every winner's share to be filled and the
 * winners' shares to total 100. It then returns ratio, confirmed quantity and result per row.
 * Choosing one supplier gives it the whole quantity.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPurlistFillRatioTest {

    @Test
    public void winnersSharesMustTotalAHundred() {
        List<String> out = Comp2Host.run("param projectid 1", "param purlistid {\"1\":{\"entryid\":81,\"purlist\":501,\"supplier\":201,\"result\":\"1\",\"orderratio\":60,\"qty\":10},\"2\":{\"entryid\":82,\"purlist\":501,\"supplier\":202,\"result\":\"1\",\"orderratio\":30,\"qty\":10}}", "open src_orderratio comp.SrcPurlistFillRatio", "op save", "set orderratio 0.0 entryentity 1", "op save", "set orderratio 40.0 entryentity 1", "op save");

        // 60 plus 30 is 90, so the first save is refused for list Pipe.
        assertThat(out, hasItem("error: 标的名称为Pipe多个供应商中标份额之和必须为100%。"));

        // Setting row 1 to 0.0 counts as an empty share and is refused.
        assertThat(out, hasItem("error: 中标/未中标/候选中标供应商份额不能为空。"));

        // With 60 plus 40 the save passes. Row 1's cfmqty is 40% of 10, printed as 4.00, and row
        // 0, which was never edited, keeps cfmqty 0.
        assertThat(out, hasItem("returnData: {1={orderratio=60, cfmqty=0, result=1}, 2={orderratio=40.0, cfmqty=4.00, result=1}}"));

    }

    @Test
    public void oneSupplierTakesAll() {
        List<String> out = Comp2Host.run("param projectid 1", "param purlistid {\"1\":{\"entryid\":81,\"purlist\":501,\"supplier\":201,\"result\":\"1\",\"orderratio\":60,\"qty\":10},\"2\":{\"entryid\":82,\"purlist\":501,\"supplier\":202,\"result\":\"1\",\"orderratio\":30,\"qty\":10}}", "open src_orderratio comp.SrcPurlistFillRatio", "set supplierid 202", "show entryentity");

        // Choosing supplier 202 sets its row to orderratio 100 and cfmqty 10, the row's full qty.
        assertThat(out, hasItem("row: entryentity[1] fseq=2, entryid=82, purlist=src_purlist#501, supplier=bd_supplier#202(S2), result=1, orderratio=100, cfmqty=10, qty=10"));

    }
}

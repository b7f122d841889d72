/*
 * Imports purlist.xlsx into a purchase-list component in two ways. Under decision 3, file rows
 * update existing lines matched by source entry id, and repeats, out-of-range order ratios, rows
 * with nothing to update and blank tax prices are refused. Under project 1, file rows become new
 * lines that need a tax price.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItems;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPurListImportEditTest {

    @Test
    public void underADecisionRowsAreUpdatedByTheirSourceIdAndPricedRepeatsBadRatiosAndBlankPricesRefused() {
        List<String> out = Edit4Host.run("open src_decision kd.bos.bill.AbstractBillPlugIn 3", "parent",
                "open src_purlist_dec edit.SrcPurListImportEdit 1", "upload purlist.xlsx", "show entryentity");
        assertThat(out, hasItems("message: 引入成功2行，失败5行。\n第4行：与文件中前面的行重复。\n第5行：属性“订单比例”的数据范围应为0至100。\n"
                + "第6行：没有可更新的行。\n第7行：没有可更新的行。\n第8行：属性“含税单价”必录，不能为空。",
                "row: entryentity[1] suppliername=S2, price=50, amount=500, taxamount=565, isdiscarded=0, ispresent=false, srcentryid=5002, "
                + "materialnane=steel, supplier=bd_supplier#202(S2), qty=10, taxrate=13, taxprice=56.5, orderratio=40, result=2, isdiscardbid=false"));
    }

    @Test
    public void underAProjectNewRowsNeedAPriceAndTakeTheirQuantityByTheUnit() {
        // The same file imported under project 1 succeeds on 3 rows.
        List<String> out = Edit4Host.inProject(1, "src_purlist_dec edit.SrcPurListImportEdit 1", "upload purlist.xlsx", "show entryentity");
        // Row 0 has qty 36.8 and taxprice 113, and 36.8 times 113 gives 4158.4. Here price equals
        // taxprice, so amount equals taxamount.
        assertThat(out, hasItems("message: 引入成功3行，失败4行。\n第5行：属性“订单比例”的数据范围应为0至100。\n第6行：属性“含税单价”必录，不能为空。\n"
                + "第7行：属性“含税单价”必录，不能为空。\n第8行：属性“含税单价”必录，不能为空。 “含税单价”不能为空。",
                "row: entryentity[0] price=113, amount=4158.4, taxamount=4158.4, ispresent=false, materialnane=steel, qty=36.8, taxprice=113, "
                + "orderratio=60, result=1"));
    }
}

/*
 * Drives the negotiation extension handlers through NegotiateHost. onLines opens a setup bill,
 * applies the setup line and saves it, then opens project 1 and its purchase-list lines as a
 * child. Each "ext" line calls a handler by interface name and operation key and prints a
 * "result:" line with succed, verifyOk and either rows or message. Several calls in one script
 * share state, so a later add or presave sees what an earlier step saved.
 */
package kd.scm.src.formplugin.negotiate;

import static kd.scm.src.formplugin.negotiate.NegotiateHost.onLines;
import static kd.scm.src.formplugin.negotiate.NegotiateHost.run;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcNegotiateHandlersTest {

    /**
     * Completed with a primary key, for example NEG_LINES + 951, to open a line bill under the
     * negotiation bill made parent just before it.
     */
    private static final String NEG_LINES = "open src_purlist_stand kd.bos.bill.AbstractBillPlugIn ";

    @Test
    public void autoSelectDataTakesTheLinesOfTheCompareRuleOrFailsWithoutRule() {
        // With only the project shown, rows 0 to 3 are taken. Compare config 1 with negotiaterule
        // 1 narrows this to row 0, and rule 3 fails with the message that no automatic negotiation
        // filter scheme is set or enabled.
        assertThat(onLines("src_project 1", "show", "ext ISrcNegotiatePrepareData autoaddnegbill"),
                hasItem("result: ISrcNegotiatePrepareData succed=true verifyOk=true rows=[0, 1, 2, 3]"));
        assertThat(onLines("src_compare_config 1", "set negotiaterule 1", "ext ISrcNegotiatePrepareData autoaddnegbill"),
                hasItem("result: ISrcNegotiatePrepareData succed=true verifyOk=true rows=[0]"));
        assertThat(onLines("src_compare_config 1", "set negotiaterule 3", "ext ISrcNegotiatePrepareData autoaddnegbill"),
                hasItem("result: ISrcNegotiatePrepareData succed=false verifyOk=true "
                        + "message=未设置或未启用“自动议价筛选方案”，无法自动发起议价。"));
    }

    @Test
    public void addNegBillOpensARoundWithTheSelectedLinesAndMergesLaterOnes() {
        // The first add runs with nothing selected and fails. Rows 0,1 then succeed, and a third
        // add uses the overlapping rows 1,2. The store lines print saved negotiation bill 100001,
        // project 1 and purchase-list bill 100002 for checking.
        List<String> out = onLines("src_project 1", "show", "ext ISrcNegotiateAddNegBill addnegbill", "row entryentity 0,1",
                "ext ISrcNegotiateAddNegBill addnegbill", "row entryentity 1,2", "ext ISrcNegotiateAddNegBill addnegbill",
                "store src_negotiatebill 100001", "store src_project 1", "store src_purlist_stand 100002");
        // A successful add makes viewnegbill visible and saves project 1 with bizstatus B.
        assertThat(out, hasItems("result: ISrcNegotiateAddNegBill succed=false verifyOk=true message=没有可添加到议价单的报价数据。",
                "visible: viewnegbill=true", "result: ISrcNegotiateAddNegBill succed=true verifyOk=true message=添加议价成功",
                "store: src_negotiatebill id=100001, project=src_project#1, turns=1, negotiatetype=1, billstatus=A, bizstatus=A, isreplenish=0",
                "store: src_project id=1, billno=P1, srctype=pds_flowconfig#31, bizstatus=B, cfmstatus=A, openstatus=B"));
        // Entry lines of a stored bill print indented by two spaces under its store line.
        assertThat(out, hasItem("  entryentity[2] entryid=603, srcentryid=603, project=src_project#1, packagename=A, materialnane=steel, "
                + "entrystatus=C, isdecision=false, compkey=src_purlist_stand, turns=3, purlist=src_purlist#701(steel), "
                + "supplier=bd_supplier#202(S2), id=100005"));
    }

    @Test
    public void setDefaultValueCopiesTheOfflineTypeOfTheNegotiationBillOnly() {
        // Under negotiation bill 901, line bill 951 gets negotiatetype 3, replenishtype 1 and
        // origin 2. Under project 1 instead, origin stays null.
        assertThat(run("open src_negotiatebill kd.bos.bill.AbstractBillPlugIn 901", "parent", NEG_LINES + 951,
                "ext ISrcNegotiateInit"), hasItems("changed: negotiatetype = 3", "changed: replenishtype = 1", "changed: origin = 2"));
        assertThat(onLines("src_project 1", "show", "ext ISrcNegotiateInit", "show origin"), hasItem("value: origin = null"));
    }

    @Test
    public void preSaveDataSetsTheBillTypeAndLocalAmountsOfOfflineLinesAndRefusesNone() {
        // Presave runs twice: first on line bill 951, then after close and a new parent on bill
        // 952, which is refused with the empty negotiation bill message.
        List<String> out = run("open src_negotiatebill kd.bos.bill.AbstractBillPlugIn 901", "parent", NEG_LINES + 951,
                "ext ISrcNegotiateInit", "ext ISrcNegotiatePreSave save", "show entryentity", "close", "parent", NEG_LINES + 952,
                "ext ISrcNegotiatePreSave save");
        // Local values are the line values times exrate: 10 × 7.1 = 71, 11.3 × 7.1 = 80.23, 100 ×
        // 7.1 = 710 and 113 × 7.1 = 802.3. Row 612 prints no exrate, and its local values equal
        // the originals.
        assertThat(out, hasItems("row: entryentity[0] entryid=611, billtype=4, price=10, taxprice=11.3, amount=100, taxamount=113, "
                + "exrate=7.1, locprice=71, loctaxprice=80.23, locamount=710, loctaxamount=802.3",
                "row: entryentity[1] entryid=612, billtype=4, price=5, taxprice=5.65, amount=50, taxamount=56.5, locprice=5, "
                + "loctaxprice=5.65, locamount=50, loctaxamount=56.5",
                "result: ISrcNegotiatePreSave succed=false verifyOk=true message=议价单信息为空,不允许保存/提交。"));
    }

    @Test
    public void filterByRuleKeepsTheTopRanksOrTheWinnersOfTheCompareConfig() {
        // Project 1 is filtered before and after saving negotiaterule 1, then project 2. The
        // expected lines are a rank <= 1 filter over four rows, row 601 alone, and a null filter.
        List<String> out = run("open src_compare_config kd.bos.bill.AbstractBillPlugIn 1", "param projectid 1",
                "ext negotiate001 src_purlistf7", "set negotiaterule 1", "op save", "param projectid 1",
                "ext negotiate001 src_purlistf7", "param projectid 2", "ext negotiate001 src_purlistf7");
        assertThat(out, hasItems("filter: rank <= 1", "rows: src_purlistf7#601, src_purlistf7#602, src_purlistf7#603, src_purlistf7#604",
                "rows: src_purlistf7#601", "filter: null"));
    }
}

/*
 * Runs list operations with op after choosing rows with select, and checks the refusal tips, the
 * forms opened, the deletions and the stored values they leave.
 */
package kd.scm.src.formplugin.list;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

/** The operations of lists on the selected rows: their checks, what they open and what they change. */
public class ListOperationTest {

    @Test
    public void businessQueryNeedsOneProjectAndOpensTheFormOfItsKey() {
        // The part after the bar in the op key names the form to open; before any row is selected,
        // the one-project tip and a reference-query form with projectid 0 are expected, and after
        // select 11 the urge form gets 11.
        List<String> out = ListHost.run("list src_project list.SrcBidBillBusinessQueryList", "op businessquery",
                "op businessquery|pds_referencequery", "select 11",
                "op businessurge|src_bizurge");
        assertThat(out, hasItem("tip: 请选择一个项目进行处理。"));
        assertThat(out, hasItem("showForm: pds_referencequery {entityname=src_project, projectid=0, opkey=businessquery|pds_referencequery}"));
        assertThat(out, hasItem("showForm: src_bizurge {entityname=src_project, projectid=11, opkey=businessurge|src_bizurge}"));
    }

    @Test
    public void bidChangePushedFromADemandIsNotDeleted() {
        // Change 111, pushed from a demand, is refused with a message naming BC-111; change 112 is
        // deleted.
        List<String> out = ListHost.run("list src_bidchange list.SrcBidChangeList", "select 111", "op delete", "select 112",
                "op delete");
        assertThat(out, hasItem("message: 寻源需求下推的变更单“BC-111”不允许删除,请重新选择。"));
        assertThat(out, hasItem("deleted: src_bidchange#112"));
    }

    @Test
    public void compareToolLimitsFilterColumnsToTheAnalysisAndMarksAlternateGroups() {
        // The analysis parameter holds bill 11 and supplier 201, so the default filter is project
        // 11 and the supplier F7 is limited to id 201; selecting 121 leaves 122 in the purlist
        // cache, and the opened tendency form carries suppliers 201 and 202.
        List<String> out = ListHost.run("param analyse \"{\"billId\":11,\"supplierSet\":[201]}\"",
                "list src_analysetool list.SrcCompareToolList", "f7 supplier.name", "select 121", "op quotetendency");
        assertThat(out, hasItem("filterdefault: project.bidname = 11"));
        assertThat(out, hasItem("cache: standin_src.purlist = [\"122\"]"));
        assertThat(out, hasItem("filter: id in (201)"));
        assertThat(out, hasItem("showForm: src_quotetendency {analyse={\"billId\":11,\"categorySet\":[],\"compkeySet\":[\"price\"],"
                + "\"packageSet\":[],\"projectSet\":[11],\"supplierSet\":[201,202]}} filter=[project = 11]"));
    }

    @Test
    public void contractPushNeedsPurchaseInfoOfEachMaterial() {
        // Contract 232 is refused for missing purchase info on row 1; contract 231 pushes.
        List<String> out = ListHost.run("list src_contract list.SrcContractList", "select 232", "op push", "select 231", "op push");
        assertThat(out, hasItem("visible: viewbillrelation=false"));
        assertThat(out, hasItem("tip: 合同CT-232第1行分录物料不存在物料采购信息，请先维护物料采购信息。"));
        assertThat(out, hasItem("success: push"));
    }

    @Test
    public void decisionNoticesNeedOneSubmittedOrAuditedBill() {
        // Two selected bills are refused, 132 alone is in the wrong status, and bond return on 131
        // opens its payment management.
        List<String> out = ListHost.run("list src_decision list.SrcDecisionList", "select 131,132", "op noticesup", "select 132",
                "op noticesup", "select 131", "op returnbond");
        assertThat(out, hasItem("tip: 只允许选择一张单据。"));
        assertThat(out, hasItem("tip: 单据不是提交或审核状态,不允许操作。"));
        assertThat(out, hasItem("showForm: src_paymanage pk=131 {}"));
    }

    @Test
    public void surplusInitialAdjustsOneBalanceAndHidesUnkeptDimensions() {
        // Only id, supplier and org stay as columns; initial with no row opens the form with id 0,
        // and with two rows it is refused.
        List<String> out = ListHost.run("list src_feesurplus list.SrcFeesurplusList", "op initial", "select 151,152", "op initial");
        assertThat(out, hasItem("listcolumns: [id, supplier, org]"));
        assertThat(out, hasItem("showForm: src_surplusinit {id=0}"));
        assertThat(out, hasItem("tip: 每次只能调整一笔余额，请选择一条记录。"));
    }

    @Test
    public void paymentHandlingChecksThePayStatus() {
        // Payment 142 in status C is refused and cancelled; 141 opens the handling form, matched
        // by prefix because the rest of its parameters is not checked.
        List<String> out = ListHost.run("list src_payment list.SrcPaymentList", "select 142", "op confirm", "select 141", "op confirm");
        assertThat(out, hasItem("tip: 款项状态为C，不能执行该操作。"));
        assertThat(out, hasItem("cancel: confirm"));
        assertThat(out.stream().anyMatch(l -> l.startsWith("showForm: src_paymenthandle {opkey=confirm, entryid=141")), is(true));
    }

    @Test
    public void deletingANegotiationBillResetsTheOpenStatusOfItsProject() {
        // The stored project is printed last, so that line must end with open status A.
        List<String> out = ListHost.run("list src_negotiatebill list.SrcNegotiateBillList", "select 161", "op delete",
                "store src_project 11");
        assertThat(out, hasItem("deleted: src_negotiatebill#161"));
        assertThat(out.get(out.size() - 1).endsWith("openstatus=A"), is(true));
    }

    @Test
    public void addNewCreatesAProjectOrPreProjectOfTheSourceType() {
        // A new pre-project opens with pk 100001; deleting project 12 fails because only
        // temporarily saved bills may be deleted.
        List<String> out = ListHost.run("param sourcetype C010", "list src_preproject list.SrcPreProjectList", "op addnew",
                "list src_project list.SrcProjectList", "op addnew", "select 12", "op delete");
        assertThat(out, hasItem("showForm: src_preproject pk=100001 {}"));
        assertThat(out, hasItem("listrows: src_project#11, src_project#12"));
        assertThat(out, hasItem("error: 只有暂存的单据允许删除。"));
    }
}

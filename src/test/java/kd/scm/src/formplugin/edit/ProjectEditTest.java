/*
 * Covers the project-stage edit plugins: compete, compare, decision, contract, clarification,
 * demand supplier, index, contract push, supplier invitation, business urge and conformity query.
 * Each test runs one Edit2Host script whose commands open forms, click items, run operations,
 * answer confirmations and store records. The tests then assert on the printed lines.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class ProjectEditTest {

    @Test
    public void competeNotifiesTheMembersOnceAndOpensTheAssessmentRecords() {
        // The to-do item opens member clarifications filtered by project 1. Notify answered Yes
        // twice reports two members the first time and none the second. The bid result opens score
        // tasks for the same project.
        List<String> out = Edit2Host.run("open src_compete edit.SrcCompeteEdit 1", "item todotask", "item notify",
                "answer notify Yes", "item notify", "answer notify Yes", "op bidresult");
        assertThat(out, hasItem("showForm: src_memberclarify {} filter=[project = 1]"));
        assertThat(out, hasItem("success: 已通知2人进行利益关系澄清。"));
        assertThat(out, hasItem("tip: 没有需要通知的人员。"));
        assertThat(out, hasItem("showForm: src_scoretask {} filter=[project = 1]"));
    }

    @Test
    public void compareOpensTheLastNegotiationBlocksAuditAndRanksAfterAManualSave() {
        // Project 1's view item opens negotiation 2302, the last one, and auditing is blocked
        // while a negotiation is unopened. Saving stores item 2501 at rank 2. Project 2 has no
        // negotiation, so the view item asks for one to be added first.
        List<String> out = Edit2Host.run("open src_compare edit.SrcCompareEdit 1", "item viewnegbill", "item bar_audit", "op save",
                "store src_purlistf7 2501", "open src_compare edit.SrcCompareEdit 2", "item viewnegbill");
        assertThat(out, hasItem("showForm: src_negotiatebill pk=2302 {}"));
        assertThat(out, hasItem("tip: 该项目存在未议标开标的议价单,不允许提交。"));
        assertThat(out, hasItem("store: src_purlistf7 id=2501, project=src_project#1(办公楼建设), purlist=src_purlist#601(钢筋), supplier=bd_supplier#201(华东建工), score=80, taxamount=1000, entrystatus=C, orderratio=100, rank=2"));
        assertThat(out, hasItem("message: 请先添加议价单。"));
    }

    @Test
    public void decisionShowsTheBondReturnAndChecksTheResolutionBeforeNotices() {
        // Project 1 shows the bond return, refuses supplier notices because its resolution failed,
        // and calculates successfully. Project 2 hides the bond return and submits with the prompt
        // to send pre-award notices.
        List<String> out = Edit2Host.run("open src_decision edit.SrcDecisionEdit 1", "op noticesup", "op calculate",
                "open src_decision edit.SrcDecisionEdit 2", "op submit");
        assertThat(out, hasItem("visible: returnbond=true"));
        assertThat(out, hasItem("tip: 该项目的决议状态为不通过, 不允许通知供应商。"));
        assertThat(out, hasItem("success: 综合计算成功。"));
        assertThat(out, hasItem("visible: returnbond=false"));
        assertThat(out, hasItem("message: 定标提交成功，请及时发送预中标通知给供应商。"));
    }

    @Test
    public void contractChecksPurchaseInfoAndTakesItsDecisionsItems() {
        // The push stops at row 2, whose material lacks purchase data. The business items are
        // stored with the duration row at index 1. With row 0 selected, the other plugin's
        // toeascontract succeeds.
        List<String> out = Edit2Host.run("open src_contract edit.SrcContractEdit 1401", "op push", "op bizitem",
                "store src_contract 1401", "open src_contract edit.SrcContractToContractEdit 1401", "row entryentity 0",
                "op toeascontract");
        assertThat(out, hasItem("tip: 第2行分录物料不存在物料采购信息，请先维护物料采购信息。"));
        assertThat(out.stream().anyMatch(line -> line.startsWith("  bizitementity[1] bizitem=工期, demand=90天, id=")), org.hamcrest.CoreMatchers.is(true));
        assertThat(out, hasItem("success: toeascontract"));
    }

    @Test
    public void clarificationNeedsTheProjectAndItsPackageThenIsAudited() {
        // Three saves in turn: with no project, with a project but no package, and with package
        // 21, which audits.
        List<String> out = Edit2Host.run("open src_clarify edit.SrcClarifyEdit", "op save", "set project 1", "op save",
                "set package 21", "op save");
        assertThat(out, hasItem("error: 请先选择项目。"));
        assertThat(out, hasItem("error: 多标段项目请选择标段。"));
        assertThat(out, hasItem("success: audit"));
    }

    @Test
    public void demandSuppliersAreFilteredAndTakeTheirUsersAsContacts() {
        // Opening the contact F7 before a supplier gives a tip. The supplier F7 lists three
        // suppliers, and after supplier 201 is chosen its contacts are filtered by partner 301.
        // Users 351 and 352 become the linkman names, joined by a comma.
        List<String> out = Edit2Host.run("open src_demandsupplier edit.SrcDemandSupplierEdit", "addrow entryentity",
                "f7 supplieruser 0", "f7 supplier 0", "set supplier 201 entryentity 0", "f7 supplieruser 0",
                "set supplieruser 351,352 entryentity 0");
        assertThat(out, hasItem("tip: 请选择供应商。"));
        assertThat(out, hasItem("f7rows: bd_supplier#201(华东建工), bd_supplier#202(北方安装), bd_supplier#204(潜在供应商)"));
        assertThat(out, hasItem("filter: bizpartner = 301"));
        assertThat(out, hasItem("changed: linkman = 张三,王六"));
    }

    @Test
    public void indexChecksItsPluginAndTakesTheHighestGradeAsMaximum() {
        // The unknown plugin both makes the extension plugin required and fails the save. A real
        // class with filter type 2 sets the maximum score to 30 from the highest grade, requires
        // the parent entity key, and saves.
        List<String> out = Edit2Host.run("open src_index edit.SrcIndexEdit 2701", "set pluginname kd.scm.NoSuchPlugin", "op save",
                "set pluginname kd.scm.src.formplugin.edit.SrcIndexEdit", "set filtertype 2", "op save");
        assertThat(out, hasItem("mustInput: extplugin=true"));
        assertThat(out, hasItem("error: 插件kd.scm.NoSuchPlugin不存在，请检查。"));
        assertThat(out, hasItem("changed: maxscore = 30"));
        assertThat(out, hasItem("mustInput: pentitykey=true"));
        assertThat(out, hasItem("saved: src_index#2701"));
    }

    @Test
    public void contractPushRefusesPotentialSuppliersAndPushesThePickedRows() {
        // Pushing with no row selected is cancelled. After row 0 is picked, the protocol and the
        // purchase order each print that same single row, giving two matches, and no row 1 ever
        // appears.
        List<String> out = Edit2Host.run("open src_contract edit.SrcContractToProtocolEdit,edit.SrcContractToOrderEdit 1402",
                "op toprotocol", "row entryentity 0", "op toprotocol", "store pmm_protocol", "op toxhorder", "store pm_purorderbill");
        assertThat(out, hasItem("cancel: toprotocol"));
        assertThat(out, hasItem("success: toprotocol"));
        assertThat(out.stream().filter(line -> line.startsWith("  entryentity[0] seq=1, supplier=bd_supplier#201(华东建工), material=bd_material#301(钢筋), qty=8")).count(),
                org.hamcrest.CoreMatchers.is(2L));
        assertThat(out.stream().anyMatch(line -> line.startsWith("  entryentity[1]")), org.hamcrest.CoreMatchers.is(false));
        assertThat(out.stream().anyMatch(line -> line.startsWith("showForm: pm_purorderbill pk=")), org.hamcrest.CoreMatchers.is(true));
    }

    @Test
    public void invitedSuppliersComeFromTheDemandAndAreInvitedInBatches() {
        // Project 3 provides the demand suppliers and a purchase decision flag. Batch invite with
        // no rows selected must error, and with rows 0 and 1 row 0 ends up with the note entered
        // on row 1. Exporting produces an xlsx download, and the blank row added before it does
        // not appear after saving.
        List<String> out = Edit2Host.run("open src_project kd.bos.bill.AbstractBillPlugIn 3", "parent",
                "open src_supplier_invite edit.SrcInviteSupplierAssEdit", "op batchinvite", "set note 长期合作 entrysupplier 1",
                "row entrysupplier 0,1", "op batchinvite", "set supplieruser 351,352 entrysupplier 1", "addrow entrysupplier",
                "op export", "op save", "show entrysupplier");
        assertThat(out, hasItem("changed: purdecision = true"));
        assertThat(out, hasItem("error: 请至少选择两条分录。"));
        assertThat(out, hasItem("row: entrysupplier[0] supplier=bd_supplier#201(华东建工), supplieruser=[], linkman=张三, phone=13800000001, isinvite=true, note=长期合作, id=880835238786237442"));
        assertThat(out, hasItem("changed: linkman = 李评委"));
        assertThat(out.stream().anyMatch(line -> line.startsWith("download: ") && line.endsWith(".xlsx")), org.hamcrest.CoreMatchers.is(true));
        assertThat(out.stream().anyMatch(line -> line.startsWith("row: entrysupplier[2]")), org.hamcrest.CoreMatchers.is(false));
    }

    @Test
    public void businessUrgeListsThePointsCountsAndUrgesOnlyWhereWorkIsLeft() {
        // The first opening key carries a second part after the bar, together with project 1, and
        // sends the urge message for score task 1201. Project 3 leaves nothing to urge, so the
        // send button is hidden.
        List<String> out = Edit2Host.run("param opkey businessurge|src_businessurge", "param projectid 1",
                "param entityname src_project", "open src_businessurge edit.SrcBusinessUrgeEdit", "op sendmsg",
                "param opkey businessurge", "param projectid 3", "open src_businessurge edit.SrcBusinessUrgeEdit");
        assertThat(out, hasItem("changed: project = src_project#1(办公楼建设)"));
        assertThat(out, hasItem("sendMessage: src_scoretask_urge src_scoretask#1201"));
        assertThat(out, hasItem("visible: sendmsg=true"));
        assertThat(out, hasItem("visible: sendmsg=false"));
    }

    @Test
    public void conformQueryCountsTheInvitedSuppliersAtRisk() {
        // Project 1 has one invited supplier with risk information and lists it by name. Project 2
        // counts zero and reports none.
        List<String> out = Edit2Host.run("param opkey conformquery", "param projectid 1", "open src_conformquery edit.SrcConformQueryEdit",
                "show entryentity", "param opkey conformquery", "param projectid 2", "open src_conformquery edit.SrcConformQueryEdit",
                "show entryentity");
        assertThat(out, hasItem("row: entryentity[0] name=风险供应商, pluginname=PdsConformRiskSupplier, count=1, message=有风险信息的供应商：华东建工"));
        assertThat(out, hasItem("row: entryentity[0] name=风险供应商, pluginname=PdsConformRiskSupplier, count=0, message=无"));
    }
}

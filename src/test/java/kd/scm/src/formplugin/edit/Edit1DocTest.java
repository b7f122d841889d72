/*
 * Tests the bid document, document assessment, supplier selection, apply-to-project, publish and
 * application forms through Edit1Host scripts. Some scripts open a parent bill and a child, while
 * others work on a single bill or switch between bills in one run. The assertions check grid rows
 * built from batch dialogs, rows dropped on submit, values returned to the caller, required fields
 * and filters, downloads, and the amounts and projects an application produces. Several checks
 * read the last printed line to prove that nothing was printed after it.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

/** Bid documents, supplier selection and the application to a project. */
public class Edit1DocTest {

    @Test
    public void batchRowsBecomeOneRowAPackageAndTheToolWantsARow() {
        // biddoc runs once before any row exists and once after the batch, submit and show, so the
        // first run gives the tip and the second opens the tool for row 0.
        List<String> out = Edit1Host.run("open src_project edit.SrcApplyDeptEdit 1", "parent", "open src_biddoctpl edit.SrcBidDocTplEdit",
                "op biddoc", "op batch",
                "closed batch [{\"package\": [{\"fbasedataid\": {\"id\": 21}}, {\"fbasedataid\": {\"id\": 22}}], \"packfiletype\": \"1\"}]",
                "op submit", "show entryentity", "op biddoc");
        // The batch form is opened with the billid, entityname and project of parent project 1,
        // and the tool additionally gets currentrow 0.
        assertThat(out, hasItems("tip: 请选中一行数据进行标书编制。", "showForm: src_biddoc_batch {billid=1, entityname=src_project, project=1}",
                "showForm: pds_biddoctool {currentrow=0, billid=1, entityname=src_project, project=1}"));
        // The batch names packages 21 and 22 in a single entry, and package 22 lands in its own
        // row 1 with the batch's file type and project 1.
        assertThat(out, hasItem(org.hamcrest.CoreMatchers.startsWith("row: entryentity[1] package=src_packagef7#22, packfiletype=1, project=src_project#1")));
    }

    @Test
    public void submitDropsRowsWithoutFileTypeAndAttachment() {
        // Two rows are added but only row 0 gets a file type, so row 1 has neither a file type nor
        // an attachment when submit runs.
        List<String> out = Edit1Host.run("open src_biddocass edit.SrcBidDocAssClearRowEdit", "addrow entryentity",
                "set packfiletype 1 entryentity 0", "addrow entryentity", "op submit", "show entryentity");
        assertThat(out, hasItem(org.hamcrest.CoreMatchers.startsWith("row: entryentity[0] packfiletype=1")));
        assertThat(out, not(hasItem(org.hamcrest.CoreMatchers.startsWith("row: entryentity[1]"))));
    }

    @Test
    public void selectedSuppliersGoBackToTheSummary() {
        // The supplier ids arrive as a param. The first confirm, with no row selected, only gives
        // the message, and the second confirm, with rows 0 and 1 selected, returns both ids and
        // closes the form.
        List<String> out = Edit1Host.run("open src_bidopen_summary edit.SrcBidOpenEntryEdit", "parent", "param supplier [201,202]",
                "open src_bidsupplierselect edit.SrcBidSupplierSelectEdit", "op confirm", "row entryentity 0,1", "op confirm");
        assertThat(out, hasItems("visible: operatepanel=false", "message: 请选择一条数据。", "returnData: {supplier=[201, 202]}",
                "close: src_bidsupplierselect"));
    }

    @Test
    public void sceneIsRequiredForAProjectAndFilledOnSave() {
        // Switching isproject from 0 to 1 makes srctype2 required. After sourcetype2 is cleared,
        // save fills it again, which the following show proves.
        List<String> out = Edit1Host.run("open src_applytoproject edit.SrcApplyToProjectEdit", "set isproject 0", "set isproject 1",
                "set sourcetype2 11", "f7 srctype2", "set srctype2 521", "set sourcetype2 null", "op save", "show sourcetype2",
                "set project 1", "detail project");
        // The srctype2 lookup is filtered by the source type 11 set just before it.
        assertThat(out, hasItems("mustInput: srctype2=false", "mustInput: srctype2=true", "filter: sourcetype = 11",
                "value: sourcetype2 = pds_sourcetype#11(公开招标)", "showForm: src_project pk=1 {}"));
    }

    @Test
    public void selectedDocumentsDownloadAndAClickedOneIsMarked() {
        // Row 0 is selected for the batch download, and the cell click on bidattach in row 0 marks
        // that supplier row, which the final store prints.
        List<String> out = Edit1Host.run("open src_bidopen edit.SrcBidOpenEntryEdit 1", "parent",
                "open src_biddoc_sup edit.SrcBatchDownloadDocEdit 501", "row entryentity 0", "op bachdowload",
                "cell entryentity bidattach 0", "store src_bidopensupplier");
        // Each file in the download is placed under a numbered folder named from supplier,
        // document type and package.
        assertThat(out, hasItem(org.hamcrest.CoreMatchers.containsString("(1)华东建工-技术标-土建标段/edit1.txt")));
        assertThat(out, hasItem(org.hamcrest.CoreMatchers.endsWith("isaptpush=true, isdownload=1")));
    }

    @Test
    public void bidDocumentGetsItsTemplateAndAPackageByNumber() {
        // Document 1 gets its template and shows createpackage; document 2, opened in the same
        // run, hides it.
        List<String> out = Edit1Host.run("open src_biddoc edit.SrcBidDocEdit 1", "op createpackage", "item bar_submit",
                "open src_biddoc edit.SrcBidDocEdit 2");
        assertThat(out, hasItems("changed: template = pds_template#533(招标文件模板)", "visible: createpackage=true",
                "success: 已创建标段3。", "visible: createpackage=false"));
    }

    @Test
    public void publishingRemindsOfInvitationsOnlyWhereTheFlowInvitesByParameter() {
        // Publish bill 2 shows the notice button and gives the invitation reminder on audit, while
        // bill 1 hides the button.
        List<String> out = Edit1Host.run("open src_bidpublish edit.SrcBidPublishEdit 2", "item barpurlist", "item bar_noticesup",
                "op audit", "open src_bidpublish edit.SrcBidPublishEdit 1", "op audit");
        assertThat(out, hasItems("visible: bar_noticesup=true", "showForm: src_purlist pk=2 {}",
                "showForm: pds_noticesupplier {noticetype=4, project=2}", "message: 发标成功，请及时发送邀请函，否则供应商将无法投标。",
                "visible: bar_noticesup=false"));
        // Bill 1's audit is the final line, so no reminder follows it.
        assertThat(out.get(out.size() - 1), org.hamcrest.CoreMatchers.is("success: audit"));
    }

    @Test
    public void applicationCalculatesItsRowsAndIsPushedToOneProject() {
        // Steps on apply 1001: price, unit, a link to a missing bill, and a row delete. Apply 1003
        // is then pushed twice, a new unsaved apply is pushed, and finally 1001 gets a new
        // material and is saved.
        List<String> out = Edit1Host.run("open src_apply edit.SrcApplyEdit 1001", "set price 100.0 entryentity 0",
                "set unit 1252 entryentity 1", "link sourceno 1", "delrow entryentity 1", "open src_apply edit.SrcApplyEdit 1003",
                "op pushproject", "op pushproject", "open src_apply edit.SrcApplyEdit", "op pushproject",
                "open src_apply edit.SrcApplyEdit 1001", "set material 1261 entryentity 0", "op save", "show entryentity");
        // After row 1 is deleted the sum equals row 0's tax amount of 1130 alone, and 1130 is ten
        // times the tax price of 113.
        assertThat(out, hasItems("changed: taxprice = 113", "changed: taxamount = 1130", "changed: reqqty = 6",
                "tip: 关联单据不存在。", "changed: sumtaxamount = 1130", "saved: src_project#100001",
                "success: 已生成寻源项目：SQ002。", "tip: 请先审核寻源申请。"));
        assertThat(out, hasItem(org.hamcrest.CoreMatchers.containsString("referprice=95")));
        // Of three pushes only one saves a project: the second push of 1003 and the push of the
        // new apply save nothing.
        assertThat(out.stream().filter(line -> line.startsWith("saved: src_project")).count(), org.hamcrest.CoreMatchers.is(1L));
    }

    @Test
    public void newMaterialBringsItsUnitsAndTheBaseQuantityFollows() {
        // The lookups on rows 0 and 1 both come after the material change on row 0.
        List<String> out = Edit1Host.run("open src_apply edit.SrcBaseQtyCalcEdit 1001", "set material 1261 entryentity 0",
                "f7 unit 0", "f7 unit 1");
        // Material 1261 brings unit 1252 and base unit 1251, and the unit lookup is limited to
        // those two ids with single selection.
        assertThat(out, hasItems("changed: unit = bd_measureunits#1252(件)", "changed: baseunit = bd_measureunits#1251(吨)",
                "changed: baseqty = 5", "filter: id in (1251,1252)", "f7param: {multiselect=false}"));
        // The last lookup is on row 1, and it is still offered both units.
        assertThat(out.get(out.size() - 1), org.hamcrest.CoreMatchers.is("f7rows: bd_measureunits#1251(吨), bd_measureunits#1252(件)"));
    }

    @Test
    public void importedRowsReplaceTheBillsRowsAndARowWithoutQuantityIsRefused() {
        // The file holds three rows: two are imported and replace the bill's rows, and the third
        // is refused because it has no required quantity.
        List<String> out = Edit1Host.run("open src_apply edit.SrcApplyImportEdit 1001", "upload apply.xlsx", "show entryentity");
        assertThat(out, hasItems("message: 引入成功2行，失败1行。\n第3行：“需求申请分录.需求数量”不能为空。",
                "row: entryentity[1] sourceno=, unit=bd_measureunits#1252(件), reqqty=8, demandstatus=A, linenumber=3, materialname=电缆, isnew=false"));
        // Output ends on entry 1, so no third row follows it.
        assertThat(out.get(out.size() - 1), org.hamcrest.CoreMatchers.startsWith("row: entryentity[1]"));
    }
}

/*
 * Tests the project bill wizard and the plug-ins attached to its bills, each through one Edit1Host
 * script. The scripts open project 1 or a new project with the plug-in under test. The assertions
 * check the step display, node navigation, the flow and template rows built from a source type,
 * and the forms opened by detail links and operations.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

/** The bill wizard of a project (SrcBidbillCompTplEdit) and the plug-ins that ride on its bills. */
public class Edit1WizardTest {

    /**
     * Project 1 opened with the wizard plug-in, shared by the navigation test.
     */
    private static final String OPEN = "open src_project edit.SrcBidbillCompTplEdit 1";

    @Test
    public void stepsShowTheFlowAndTheNodesOpenInTurn() {
        // previousnode fails on the first node and nextnode on a node not yet started. Clicking
        // step 2 opens the open-bid bill, and audit ends in a refresh.
        List<String> out = Edit1Host.run(OPEN, "op previousnode", "op nextnode", "step status_wizardap 2", "op audit");
        assertThat(out, hasItems("caption: 开标",
                "steps: status_wizardap [立项(当前页)(finish), 开标(finish), 评标(finish), 定标(finish), 已完成(finish)]",
                "currentStep: status_wizardap {currentStep=1, currentStatus=process}", "message: 没有上一个节点。",
                "showForm: src_bidopen pk=1 {}", "tip: 当前节点未开始，不能执行下一步。", "success: refresh"));
    }

    @Test
    public void aNewSourceTypeBuildsTheFlowWithItsSubNodesAndTemplates() {
        // A new project with no key gets its main flow, sub flow and template rows only after
        // srctype 521 is set.
        List<String> out = Edit1Host.run("open src_project edit.SrcBidbillCompTplEdit", "set srctype 521",
                "show entrymainflow", "show tplentry");
        assertThat(out, hasItems("  entrysubflow[0] subbiznode=pds_biznode#513(评标), subbizobject=src_bidassess, subisflowchart=true, subisaudit=true",
                "row: tplentry[0] tmp_template=pds_tplconfig#532, tmp_bizobject=src_bidopen_config, tmp_component=pds_component#541(开标配置)"));
    }

    @Test
    public void applyAndDemandOpenTheirBills() {
        // Each detail link opens its own bill: apply 1001 and demand 1002.
        List<String> out = Edit1Host.run("open src_project edit.SrcBidbillCompTplEditExt 1", "detail srcapply", "detail source");
        assertThat(out, hasItems("showForm: src_apply pk=1001 {}", "showForm: src_demand pk=1002 {}"));
    }

    @Test
    public void urgeAndQueryOpenTheFormOfTheirOperation() {
        // An op key that contains "|" is passed through whole as the opkey param.
        List<String> out = Edit1Host.run("open src_project edit.SrcBidBillBusinessQuery 1", "op businessurge",
                "op businessquery|pds_referencequery", "op refresh");
        assertThat(out, hasItems("showForm: src_businessurge {entityname=src_project, projectid=1, opkey=businessurge}",
                "showForm: pds_referencequery {entityname=src_project, projectid=1, opkey=businessquery|pds_referencequery}"));
        // refresh prints success as the last line and opens no form.
        assertThat(out.get(out.size() - 1), org.hamcrest.CoreMatchers.is("success: refresh"));
    }

    @Test
    public void bindOnlyPluginsOpenTheirBills() {
        // Three plug-ins go on each bill, and the checks show only that the bills open and keep
        // their values.
        List<String> out = Edit1Host.run("open src_project edit.SrcApplyDeptEdit,edit.SrcBidOpenOpEdit,edit.SrcBidOpenEntryEdit 1",
                "open src_bidchange edit.SrcBidOrderEntryEdit,edit.SrcBidOrgChangeEntryEdit,edit.SrcBidPriceChangeEntryEdit 801", "show billno");
        assertThat(out, hasItem("value: billno = BG001"));
        assertThat(out, hasItem("opened: src_project#1"));
    }
}

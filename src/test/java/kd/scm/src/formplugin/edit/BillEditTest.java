/*
 * Opens bills through Edit2Host scripts and checks the printed lines for several edit plugins. The
 * behaviours covered are marking a bill as processed on open, locking supplier rows, opening
 * expert records, numbering, default templates, package column visibility, quick decisions and
 * business-item requirements. Each test matches exact output lines with hamcrest.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class BillEditTest {

    @Test
    public void openingABillMarksItProcessedOnce() {
        // Bills 901 and 902 open with the same plugin. Only 901 may be saved, because 902 counts
        // as already processed.
        List<String> out = Edit2Host.run("open src_demand edit.SrcFinishedEdit 901", "open src_demand edit.SrcFinishedEdit 902",
                "store src_demand 901");
        assertThat(out, hasItem("saved: src_demand#901"));
        assertThat(out, not(hasItem("saved: src_demand#902")));
        // After the save, the store line shows 901 with billstatus C and bizstatus C.
        assertThat(out, hasItem("store: src_demand id=901, billno=D001, billstatus=C, bizstatus=C"));
    }

    @Test
    public void componentsWithoutOwnBehaviourOpen() {
        // Two plugins for one form are given comma-separated, and the test only checks that the
        // forms open.
        List<String> out = Edit2Host.run("open src_demand edit.SrcDemandAmountChangeEdit 901",
                "open src_bidchange edit.SrcDocCompTplEdit 801", "open src_expert edit.SrcExpertLeaveEdit,edit.SrcExpertTrainEdit 1001");
        assertThat(out, hasItem("opened: src_demand#901"));
        assertThat(out, hasItem("opened: src_expert#1001"));
    }

    @Test
    public void invitationModeOneLocksTheSupplierRows() {
        List<String> out = Edit2Host.run("open src_invitesupplier edit.SrcInviteSupplierTypeConfig");
        // Under invitation mode one, the add, delete and batch buttons are hidden.
        assertThat(out, hasItem("visible: newentry,deleteentry,batch=false"));
        // The package and supplier fields are disabled in one enable line.
        assertThat(out, hasItem("enable: package,supplier row -1=false"));
    }

    @Test
    public void expertRecordsOpenAsTheirBills() {
        // Each "detail" step opens the bill behind the named list: evaluation 1101 and training
        // 1104.
        List<String> out = Edit2Host.run("open src_expert edit.SrcExpertEdit 1001", "detail evaluate", "detail experttrain");
        assertThat(out, hasItem("showForm: src_expertevaluate pk=1101 {}"));
        assertThat(out, hasItem("showForm: src_experttrain pk=1104 {}"));
    }

    @Test
    public void aNewDemandComponentGetsTheDemandsNextNumber() {
        // A new component saved without a number gets the demand's next number, DEMAND-0005.
        List<String> out = Edit2Host.run("open src_demand_comp edit.SrcCodeDulplicateEdit", "op save", "show billno");
        assertThat(out, hasItem("value: billno = DEMAND-0005"));
    }

    @Test
    public void billsTakeTheDefaultTemplateOfTheirNode() {
        // Three pages are driven in one run: a comparison that is calculated, a direct purchase
        // that is saved, and an invitation that creates a package.
        List<String> out = Edit2Host.run("open src_comparenet edit.SrcCompareNetEdit", "op calculate",
                "open src_directpur edit.SrcDirectPurEdit", "op save", "open src_invitesupplier edit.SrcInviteSupplierEdit 1",
                "op createpackage");
        // The comparison bill gets template 96 and the direct-purchase bill gets template 97, each
        // the default of its node.
        assertThat(out, hasItem("changed: template = pds_template#96"));
        assertThat(out, hasItem("success: 综合计算成功。"));
        assertThat(out, hasItem("changed: template = pds_template#97"));
        assertThat(out, hasItem("success: refresh"));
        assertThat(out, hasItem("visible: createpackage=true"));
        // Package creation reports the new package number 3.
        assertThat(out, hasItem("success: 已创建标段3。"));
    }

    @Test
    public void anInvitationByPackageHidesThePackageColumnOfItsOpenSupplierPage() {
        // "parent" and "back" switch between the invitation and its open-supplier child page, so
        // the child exists when isbypackage changes.
        List<String> out = Edit2Host.run("open src_invitesupplier edit.SrcInviteSupplierEdit 2", "set ismultipackage true", "parent",
                "open src_supplier_invite edit.SrcInviteSupplierAssEdit", "back src_invitesupplier", "set isbypackage true",
                "set isbypackage false");
        // Only lines from the isbypackage toggle onward are checked, so output from opening the
        // child page cannot satisfy the matchers.
        List<String> tail = out.subList(out.indexOf("> set isbypackage true"), out.size());
        // Toggling to true and then to false hides and then shows the package column, and an
        // action is sent to the child form.
        assertThat(tail, hasItems("visible: package=false", "visible: package=true", "sendFormAction: src_supplier_invite"));
    }

    @Test
    public void quickPurchaseDecisionOffersTheTenderAndRefreshesOnReturn() {
        // Decision 1801 offers the tender button. Closing the tender form must refresh the
        // decision, and decision 1802 hides the button.
        List<String> out = Edit2Host.run("open src_decision edit.SrcDecisionQuickEdit 1801", "item bar_tender",
                "closed tenderquick {}", "open src_decision edit.SrcDecisionQuickEdit 1802");
        assertThat(out, hasItem("visible: bar_tender=true"));
        // The quick tender form receives the decision's id as projectId.
        assertThat(out, hasItem("showForm: src_tenderbill_quick {projectId=1801}"));
        assertThat(out, hasItem("success: refresh"));
        assertThat(out, hasItem("visible: bar_tender=false"));
    }

    @Test
    public void businessItemsOfferTheObjectsFieldsAndEditTheRequirementByItsType() {
        // Clicking demand on business item 2201 opens the multitype editor, and closing it with a
        // value writes that value back. The same click on a new scheme only gives a tip.
        List<String> out = Edit2Host.run("open src_bizitem edit.SrcBizItemEdit 2201", "click demand",
                "closed demand {\"value\": \"一级\"}", "open src_bizscheme edit.SrcBizSchemeEdit", "click demand");
        assertThat(out, hasItem("changed: isv = standin"));
        // The field combo must start with the project object's fields in the order id, billno,
        // name and srctype.
        assertThat(out.stream().anyMatch(line -> line.startsWith("comboItems: fieldname [id=id, billno=billno, name=name, srctype=srctype")),
                org.hamcrest.CoreMatchers.is(true));
        // The editor opens with text as the parameter type and src_project as the business object.
        assertThat(out, hasItem("showForm: pds_multitypeedit {name=资质要求, paramtype=text, bizobject=src_project, value=null, key=null}"));
        assertThat(out, hasItem("changed: demand = 一级"));
        // The scheme page has no parameter type chosen, so the click gives the tip asking for one
        // first.
        assertThat(out, hasItem("tip: 请先选择参数类型。"));
    }
}

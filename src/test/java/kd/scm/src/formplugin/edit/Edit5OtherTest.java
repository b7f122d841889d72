/*
 * Tests expert registration, termination, source plan, source notice and initial surplus forms
 * through Edit5Host scripts. Some scripts open the form alone and others open it under a plain
 * bill through runIn. The assertions check lookup rows, saves and stores, refused operations and
 * the dates, content and amounts the forms fill in.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class Edit5OtherTest {

    @Test
    public void expertRegistrationOffersApprovalOrgsAndNeedsAnOpinionToReturn() {
        // returnedit runs once without an audit opinion, which gives the error, and once after the
        // opinion is set, which saves 1301.
        List<String> out = Edit5Host.run("open src_regexpert edit.SrcRegExpertEdit 1301", "f7 org", "set org 1002",
                "op returnedit", "set auditopinion 资料不全", "op returnedit");
        assertThat(out, hasItem("f7rows: bos_org#1001(采购一部), bos_org#1002(采购二部)"));
        assertThat(out, hasItem("changed: useorg = bos_org#1002(采购二部)"));
        assertThat(out, hasItem("error: 审核意见不能为空。"));
        assertThat(out, hasItem("saved: src_regexpert#1301"));
    }

    @Test
    public void terminationClosesAnOpenBillOnce() {
        // Both bills are opened, but only 1501 is saved; its store then prints the bill and
        // business status left by the close.
        List<String> out = Edit5Host.run("open src_terminated edit.SrcTerminatedEdit 1501",
                "open src_terminated edit.SrcTerminatedEdit 1502", "store src_terminated 1501");
        assertThat(out, hasItem("saved: src_terminated#1501"));
        assertThat(out, not(hasItem("saved: src_terminated#1502")));
        assertThat(out, hasItem("store: src_terminated id=1501, billno=Z1, billstatus=C, bizstatus=D"));
    }

    @Test
    public void sourcePlanOfAnAuditedProjectIsLockedLinksDoneBillsAndTimesItsItems() {
        // Plan items are linked on rows 0 and 1, then dates are set in differing orders on each
        // row.
        List<String> out = Edit5Host.runIn("src_project", "1", "open src_sourceplan edit.SrcSourcePlanEdit 1901",
                "link planitem 0", "link planitem 1", "set planscheme 2001", "set begindate 2026-12-01 entryentity 0",
                "set hours 48 entryentity 0", "set enddate 2026-12-05 entryentity 1", "set begindate 2026-12-03 entryentity 1",
                "show entryentity");
        // Row -1 stands for the whole columns, which are locked because the project is audited.
        assertThat(out, hasItem("enable: planitem,begindate,enddate row -1=false"));
        assertThat(out, hasItem("nolink: entryentity[0] planitem"));
        assertThat(out, hasItem("tip: 您只能查看已完成的单据。"));
        assertThat(out, hasItem("showForm: src_compare pk=1 {}"));
        // Row 0: begin 12-01 00:00 plus 48 hours gives end 12-03 00:00.
        assertThat(out, hasItem("row: entryentity[0] planitem=src_planitem#2102(发标), begindate=2026-12-01 00:00:00, hours=48, "
                + "enddate=2026-12-03 00:00:00"));
        // Row 1 gets its end of 12-05 first; the begin of 12-03 then gives 48 hours.
        assertThat(out, hasItem("row: entryentity[1] planitem=src_planitem#2103(比价), begindate=2026-12-03 00:00:00, hours=48, "
                + "enddate=2026-12-05 00:00:00"));
    }

    @Test
    public void sourcePlanTakesTheDefaultPlanSchemeWhoseConditionTheProjectMeets() {
        // The plan scheme is filled on open, and the lookup lists schemes 2001 and 2003.
        List<String> out = Edit5Host.runIn("src_project", "1", "open src_sourceplan edit.SrcSourcePlanEdit 1901", "f7 planscheme");
        assertThat(out, hasItem("changed: planscheme = src_planscheme#2003(招标计划)"));
        assertThat(out, hasItem("f7rows: src_planscheme#2001(标准计划), src_planscheme#2003(招标计划)"));
    }

    @Test
    public void sourceNoticeNeedsABusinessTypeForItsTemplateAndFillsItFromTheProject() {
        // The template lookup is tried before biztype is set, so only the message appears; the
        // template chosen afterwards fills the content from project 1.
        List<String> out = Edit5Host.runIn("src_project", "1", "open src_sourcenotice edit.SrcSourceNoticeEdit",
                "f7 noticetpl", "set biztype 1", "set noticetpl 2201", "addrow entryentity", "set supplier 201 entryentity 0",
                "op save", "set supscope 1", "show entryentity");
        assertThat(out, hasItem("message: 请先选择业务类型。"));
        assertThat(out, hasItem("changed: content = 项目P001（办公楼建设）定于2026-12-26 09:00:00开标。"));
        assertThat(out, hasItem("changed: supcontacter = 张三"));
        assertThat(out, hasItem("visible: pl_supinfo=false"));
        assertTrue(Edit5Host.printed(out, "saved: src_sourcenotice#"));
        // After supscope is set to 1 the show prints no supplier row.
        assertTrue(out.stream().noneMatch(line -> line.startsWith("row: entryentity")));
    }

    @Test
    public void initialSurplusAddsToTheSupplierSurplusOfItsDimensions() {
        // A null key opens a new surplus bill, and param id 3401 is handed to the init form. The
        // first confirm lacks an amount and is refused, and the second confirm carries 300.
        List<String> out = Edit5Host.runIn("src_feesurplus", null, "param id 3401", "open src_surplusinit edit.SrcSurplusInitPlugin",
                "op confirm", "set surplusamount 300", "op confirm", "store src_feesurplus", "set supplier 202");
        // 500 is the surplus already recorded for the dimensions; adding 300 gives the stored 800.
        assertThat(out, hasItem("changed: presurplusamount = 500"));
        assertThat(out, hasItem("visible: feeitem=false"));
        assertThat(out, hasItem("cancel: confirm 请录入供应商及结余金额。"));
        // the refused confirm keeps the form open: only the second confirm closes it
        assertThat(out.stream().filter("success: close"::equals).count(), org.hamcrest.CoreMatchers.is(1L));
        assertTrue(Edit5Host.printed(out, "store: src_feesurplus id=3401, billno=201_1001_3601"));
        assertTrue(Edit5Host.printed(out, "saved: src_payment#"));
        assertTrue(out.stream().anyMatch(line -> line.startsWith("store: src_feesurplus") && line.contains("surplusamount=800")));
        // Switching to supplier 202 resets the previous surplus to 0, and this is the last line
        // printed.
        assertThat(out.get(out.size() - 1), org.hamcrest.CoreMatchers.is("changed: presurplusamount = 0"));
    }
}

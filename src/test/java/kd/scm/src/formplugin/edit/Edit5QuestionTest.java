/*
 * Drives the query, question and reply edit plugins through command scripts run by Edit5Host, then
 * checks the returned output lines. Each test is one script, so later commands see the form state
 * that earlier ones left behind. hasItem only requires a line to appear somewhere in the list, so
 * the order of events is not checked.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class Edit5QuestionTest {

    @Test
    public void queryOffersTheProjectsPackagesAndInvitedSuppliersAndNeedsAPackageToSave() {
        // The first save has a project but no package and must fail with the multi-package error.
        // After package 21 is set, the second save audits. Switching to project 2 then clears the
        // package and hides it.
        List<String> out = Edit5Host.run("param project 1", "open src_query edit.SrcQueryEdit", "f7 package", "f7 supplierscope",
                "op save", "set package 21", "op save", "set project 2");
        assertThat(out, hasItem("visible: package=true"));
        assertThat(out, hasItem("f7rows: bd_supplier#201(华东建工), bd_supplier#202(北方安装)"));
        assertThat(out, hasItem("error: 多标段项目请选择标段。"));
        assertThat(out, hasItem("success: audit"));
        assertThat(out, hasItem("changed: package = null"));
        assertThat(out, hasItem("visible: package=false"));
    }

    @Test
    public void queryWithoutProjectOffersNoPackage() {
        // With no project chosen, both the package F7 and the save stop with the same "select a
        // project first" text, one as a tip and one as an error.
        List<String> out = Edit5Host.run("open src_query edit.SrcQueryEdit", "f7 package", "op save");
        assertThat(out, hasItem("tip: 请先选择项目。"));
        assertThat(out, hasItem("cancel: f7 package"));
        assertThat(out, hasItem("error: 请先选择项目。"));
    }

    @Test
    public void questionButtonsFollowItsStatusAndAuditStampsTheTime() {
        List<String> out = Edit5Host.run("open src_question edit.SrcQuestionEdit 1101", "op audit",
                "open src_question edit.SrcQuestionEdit 1102");
        assertThat(out, hasItem("visible: unsubmit,audit=true"));
        // The creation time stamped by the audit is checked through printed instead of hasItem,
        // because the expected text stops before the generated value.
        assertTrue(Edit5Host.printed(out, "changed: createtime = "));
        assertThat(out, hasItem("success: refresh"));
        assertThat(out, hasItem("visible: unreply=true"));
    }

    @Test
    public void replyNeedsItsTextAndMarksTheQuestionReplied() {
        // The supplier F7 runs before any reply text, and the first save must fail. Only the
        // second save, after the content is set, marks the question replied and saves reply 1201.
        List<String> out = Edit5Host.run("open src_reply edit.SrcReplyEdit 1201", "f7 supplierscope", "op save",
                "set replycontent 工期180天", "op save");
        assertThat(out, hasItem("enable: project,package,supplierscope=false"));
        assertThat(out, hasItem("filter: id in (201)"));
        assertThat(out, hasItem("error: 请填写回复内容。"));
        assertThat(out, hasItem("changed: isreply = true"));
        assertThat(out, hasItem("saved: src_reply#1201"));
    }
}

/*
 * Covers the scorer-task, supplier-selection, score-task-query, suggestion and scoring-by-supplier
 * plugins through Edit5Host scripts. runIn also takes a form key and a second value, null or an id
 * string, ahead of the commands. Assertions check single lines, so one script can prove several
 * behaviours at once.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class Edit5ScoringTest {

    @Test
    public void scorerTaskNotifiesMembersNotYetAskedOnceAndDropsAssessmentsOnUnsubmit() {
        // Notify is answered Yes twice. The first round reports one member notified, and the
        // second finds nobody left to notify. Unsubmit then removes assessment 1801.
        List<String> out = Edit5Host.run("open src_scorertask edit.SrcScorerTaskEdit 1", "item notify", "answer notify Yes",
                "answer notify Yes", "op scorehelper", "op unsubmit");
        assertThat(out, hasItem("changed: template = pds_template#31(评标模板)"));
        assertThat(out, hasItem("success: 已通知1人进行利益关系澄清。"));
        assertThat(out, hasItem("tip: 没有需要通知的人员。"));
        assertThat(out, hasItem("showForm: src_scoreassist {project=1}"));
        assertThat(out, hasItem("deleted: src_bidassess_biz#1801"));
    }

    @Test
    public void selectSupplierTakesItsTemplateAndOpensTheAptitudeAudit() {
        List<String> out = Edit5Host.run("open src_selectsupplier edit.SrcSelecSupplierEdit 1", "op aptitude");
        assertThat(out, hasItem("changed: template = pds_template#32(选定模板)"));
        assertThat(out, hasItem("showForm: src_aptitudeaudit pk=1 {}"));
    }

    @Test
    public void scoreTaskQueryShowsTheSupplierReplyByProject() {
        // Records 1401 and 1402 are opened in turn, and the aptitude reply pair is expected to be
        // shown for one and hidden for the other.
        List<String> out = Edit5Host.run("open src_scoretaskquery edit.SrcScoreTaskQueryEdit 1401",
                "open src_scoretaskquery edit.SrcScoreTaskQueryEdit 1402");
        assertThat(out, hasItem("visible: aptitudereply,aptitudereply_fj=true"));
        assertThat(out, hasItem("visible: aptitudereply,aptitudereply_fj=false"));
    }

    @Test
    public void suggestionsSumTheScorersScoresJudgeThemByTheMinimumAndAreSubmitted() {
        // The script opens the suggestion form for project 1, sets row 0's suggestion, attaches
        // two files, submits and logs the operation. It then reopens the form for the same
        // project. On reopening, row 0 keeps score 75 and now carries the entered text, while row
        // 1 already held its own suggestion. Attachment 2601 is deleted, and the second file is
        // stored with its given URL.
        List<String> out = Edit5Host.runIn("src_scoreassist", null, "param project 1",
                "open src_submitsuggestion edit.SrcSubmitSuggestionEdit", "show entryentity",
                "set suggestion 可信 entryentity 0", "attach attachmentpanel 意见.pdf", "attach attachmentpanel 补充.pdf /f/3.pdf",
                "op submit", "store pds_bizoplog", "store bos_attachment", "parent", "param project 1",
                "open src_submitsuggestion edit.SrcSubmitSuggestionEdit", "show entryentity");
        assertThat(out, hasItem("attachments: attachmentpanel [{uid=2601, name=意见.pdf, url=/f/1.pdf, creator=评委甲}]"));
        assertThat(out, hasItem("row: entryentity[0] billid=src_scoretask#2301, scorerscore=75, isvalid=1"));
        assertThat(out, hasItem("row: entryentity[1] billid=src_scoretask#2302, scorerscore=20, isvalid=1, suggestion=已复核"));
        assertThat(out, hasItem("row: entryentity[0] billid=src_scoretask#2301, scorerscore=75, isvalid=1, suggestion=可信"));
        assertTrue(Edit5Host.printed(out, "store: pds_bizoplog entitykey=src_submitsuggestion, optype=提交评标意见"));
        assertThat(out, hasItem("close: src_submitsuggestion"));
        assertThat(out, hasItem("deleted: bos_attachment#2601"));
        assertTrue(out.stream().anyMatch(line -> line.endsWith("fattachmentname=补充.pdf, furl=/f/3.pdf, creator=评委甲")));
    }

    @Test
    public void aProjectWithoutOpenScoringTaskCannotBeSubmitted() {
        // With no open scoring task for project 2, submit is hidden and the suggestion column is
        // disabled for all rows, which is reported as row -1.
        List<String> out = Edit5Host.runIn("src_scoreassist", null, "param project 2",
                "open src_submitsuggestion edit.SrcSubmitSuggestionEdit");
        assertThat(out, hasItem("visible: submit=false"));
        assertThat(out, hasItem("enable: suggestion row -1=false"));
    }

    @Test
    public void scoringBySupplierShowsAColumnPairEachChecksScoresAndWritesThemBack() {
        // The supplier map of ids to names gives each supplier a column pair. A score of 50 for
        // supplier 202 is rejected against the 0 to 40 range, and 38 is accepted. Unticking
        // supplier 201 on row 1 zeroes its score text. Confirm then writes back three scores, and
        // the written row for supplier 202 holds 38.
        List<String> out = Edit5Host.runIn("src_scoreassist", "951", "param supplier {\"201\":\"华东建工\",\"202\":\"北方安装\"}",
                "open src_scorebysupplier edit.SrcScoreBySupPlugin", "set prefixtext_202 50 score_entry 0",
                "set prefixtext_202 38 score_entry 0", "set prefixcheckbox_201 false score_entry 1", "op confirm", "show score_entry");
        assertTrue(Edit5Host.printed(out, "customControl: {columns=[{id=package"));
        assertThat(out, hasItem("enable: prefixcheckbox_202,prefixtext_202 row 1=false"));
        assertThat(out, hasItem("error: 评分须为0至40之间的数字。"));
        assertThat(out, hasItem("changed: prefixtext_201 = 0"));
        assertThat(out, hasItem("success: 已回写3项评分。"));
        assertThat(out, hasItem("row: score_entry[1] package=src_packagef7#21, index=src_index#73(质量), "
                + "supplier=bd_supplier#202(北方安装), value=38, isfitted=false, scorerscored=1"));
    }
}

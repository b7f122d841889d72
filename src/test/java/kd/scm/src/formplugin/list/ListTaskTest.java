/*
 * Runs the question, scoring and task lists through the list host, choosing rows and answering
 * confirmations, and checks the messages, forms and stored rows each operation leaves.
 */
package kd.scm.src.formplugin.list;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

/** The lists of questions, scoring and tasks: the checks of their operations and the pages they open. */
public class ListTaskTest {

    @Test
    public void questionReplyNeedsOneUnrepliedQuestionAndRefreshesWhenClosed() {
        // Reply with no row, or on the already replied question 192, gives a message; question 191
        // opens its reply form, and closing that form refreshes the list.
        List<String> out = ListHost.run("list src_question list.SrcQuestionList", "op reply", "select 192", "op reply",
                "select 191", "op reply", "closed reply", "link project_billno 0");
        assertThat(out, hasItem("listrows: src_question#191, src_question#192"));
        assertThat(out, hasItem("message: 请选择一条疑问进行回复。"));
        assertThat(out, hasItem("message: 疑问Q-192已回复，不能重复回复。"));
        assertThat(out, hasItem("showForm: src_reply pk=191 {billid=[191]}"));
        assertThat(out, hasItem("success: refresh"));
    }

    @Test
    public void scoreAnalyseOpensAptitudeTasksReturnsScoresAndMarksAlternateGroups() {
        // basetype 4 sets the aptitude caption; selecting 101 caches entry 102, its score task
        // opens aptitude audit 11, one task is returned, and an empty selection gets a tip.
        List<String> out = ListHost.run("param basetype 4", "list src_scoreanalyse list.SrcScoreAnalyseList", "select 101",
                "op scoretask", "op return", "select", "op return");
        assertThat(out, hasItem("caption: 资质预审分析"));
        assertThat(out, hasItem("cache: standin_src.entryid = [\"102\"]"));
        assertThat(out, hasItem("showForm: src_aptitudeaudit {} filter=[id = 11]"));
        assertThat(out, hasItem("message: 已退回1个评分任务。"));
        assertThat(out, hasItem("tip: 请选择待退回重评的记录。"));
    }

    @Test
    public void scorerTaskOpensTheHelperAnalysisAndTheUsersClarification() {
        // Project 12's score analysis opens; the user has nothing to clarify on 12, while on 11
        // the clarification 75 opens.
        List<String> out = ListHost.run("list src_scorertask list.SrcScorerTaskList", "select 12", "op scoreanalyse", "op clarify",
                "select 11", "op clarify");
        assertThat(out, hasItem("showForm: src_scoreanalyse {} filter=[project = 12]"));
        assertThat(out, hasItem("tip: 您在该项目没有需要澄清的利益关系。"));
        assertThat(out, hasItem("showForm: src_memberclarify pk=75 {}"));
    }

    @Test
    public void evaluateHelperOpensOnlyForUnscoredTasks() {
        // Task 262 is already scored, so the helper reports all done; 261 opens the assistant
        // scored by supplier, and suggestion with no task is refused.
        List<String> out = ListHost.run("list src_evaluatetask list.SrcMyEvaluateTaskList", "select 262", "op evaluatehelper",
                "select 261", "op scorebysup", "select", "op suggestion");
        assertThat(out, hasItem("success: 您的所有评分任务均已完成，无需评分。"));
        assertThat(out, hasItem("showForm: src_evaluateassist {scorebysup=1, scoretask=[261]}"));
        assertThat(out, hasItem("tip: 请先选择一个评分任务。"));
    }

    @Test
    public void myExpertChangeIsForExpertsOnly() {
        // The self-help list shows 245 and mychange opens a new bill 100001; after loading
        // user8.json the same list is cancelled because that user is not an expert.
        List<String> out = ListHost.run("param isselfhelp true", "list src_myexpertchg list.SrcMyExpertChgList", "op mychange",
                "data user8.json", "param isselfhelp true", "list src_myexpertchg list.SrcMyExpertChgList");
        assertThat(out, hasItem("listrows: src_myexpertchg#245"));
        assertThat(out, hasItem("showForm: src_myexpertchg pk=100001 {}"));
        assertThat(out, hasItem("cancel: open src_myexpertchg 您不是专家库的专家，无法进行此操作。"));
    }

    @Test
    public void myTasksAreHandledWhenStillToDoAndConfirmed() {
        // Signing in on 71 asks for confirmation and answering Yes signs one task; 72 has no
        // clarify work, reset needs a selection, and the final store line prints the project
        // member row for user 7.
        List<String> out = ListHost.run("list src_mytask list.SrcMyTaskHandler", "select 71", "op signin", "answer signin Yes",
                "select 72", "op clarify", "select", "op reupdate", "select 71,73", "op reupdate", "store src_projectmember");
        assertThat(out, hasItem("opcolumn: src_mytask#72 taskhandleop [terminate]"));
        assertThat(out, hasItem("confirm: signin 确认要签到吗？"));
        assertThat(out, hasItem("message: 签到成功：1个任务。"));
        assertThat(out, hasItem("opcolumn: src_mytask#71 taskhandleop [handle]"));
        assertThat(out, hasItem("message: 任务72没有待处理的该项工作。"));
        assertThat(out, hasItem("tip: 请至少选择一个任务进行重置。"));
        assertThat(out, hasItem("store: src_projectmember id=1, project=src_project#12, role=85, user=bos_user#7(Ann)"));
    }

    @Test
    public void purlistEndStartsABidChangeOfTheValidRows() {
        List<String> out = ListHost.run("list src_purlistf7 list.SrcSupplierPurlistList", "select 62", "op purlistend",
                "select 61,62", "op purlistend");
        assertThat(out, hasItem("tip: 请选择有效的标的进行流标(状态为：已报价/已开标/已关闭)。"));
        assertThat(out, hasItem("showForm: src_bidchange pk=111 {}"));
    }
}

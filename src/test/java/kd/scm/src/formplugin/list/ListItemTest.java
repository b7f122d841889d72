/*
 * Opens lists with their plug-ins, clicks toolbar items before and after choosing a row with
 * select, and checks the form, tip or cancel each click prints.
 */
package kd.scm.src.formplugin.list;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

/** The toolbar items of lists: what opens for the selected row, and what a missing selection does. */
public class ListItemTest {

    @Test
    public void bidAssessOpensScorerTasksAndTheScoreAssistOfTheSelectedProject() {
        // The first tblscore, with no row selected, opens scorer tasks with an empty filter; after
        // select 11 the filter becomes id = 11 and the score assistant gets project 11.
        List<String> out = ListHost.run("list src_project list.SrcBidAssessList", "item tblscore", "select 11", "item tblscore",
                "item tblscoretool");
        assertThat(out, hasItem("showForm: src_scorertask {} filter=[]"));
        assertThat(out, hasItem("showForm: src_scorertask {} filter=[id = 11]"));
        assertThat(out, hasItem("showForm: src_scoreassist {project=11}"));
    }

    @Test
    public void bidAssessResultOpensTheLogOfOneSelectedResult() {
        // Without a selection logquery asks for one result; with 11 selected it opens the log of
        // 11.
        List<String> out = ListHost.run("list src_project list.SrcBidAssessResultList", "item logquery", "select 11", "item logquery");
        assertThat(out, hasItem("tip: 请选择一条评标结果。"));
        assertThat(out, hasItem("showForm: src_bidassesslog pk=11 {}"));
    }

    @Test
    public void bidOpenComparesOneSelectedBillAndOpensQuestions() {
        // tblcompare is cancelled with no selection and opens compare 11 once 11 is selected;
        // answerque opens questions as purchaser.
        List<String> out = ListHost.run("list src_project list.SrcBidopenList", "item tblcompare", "select 11", "item tblcompare",
                "item answerque");
        assertThat(out, hasItem("cancel: item tblcompare"));
        assertThat(out, hasItem("showForm: src_compare pk=11 {}"));
        assertThat(out, hasItem("showForm: src_question {ispurchaser=true} filter=[]"));
    }

    @Test
    public void compareAndDecisionOpenTheAnalysisOfTheSelectedProject() {
        // Both lists build the same analysis for project 11: bill 11, suppliers 201 and 202,
        // compared on price.
        String analysis = "showForm: src_analysetool {analyse={\"billId\":11,\"categorySet\":[],\"compkeySet\":[\"price\"],"
                + "\"packageSet\":[],\"projectSet\":[11],\"supplierSet\":[201,202]}} filter=[]";
        assertThat(ListHost.run("list src_project list.SrcCompareList", "select 11", "item tblcompare"), hasItem(analysis));
        assertThat(ListHost.run("list src_decision list.SrcDecisionList", "select 11", "item tblcompare"), hasItem(analysis));
    }

    @Test
    public void competeOpensAgainBiddingOfAProjectWithACompeteBillAndRefreshesAfter() {
        // bar_vieagain is clicked once with no row and once with 12 selected; the no-bidding-bill
        // tip and the form for 12 are both expected, and closing the form prints a refresh.
        List<String> out = ListHost.run("list src_project list.SrcCompeteList", "item bar_vieagain", "select 12", "item bar_vieagain",
                "closed bar_vieagain");
        assertThat(out, hasItem("tip: 该项目没有竞价单。"));
        assertThat(out, hasItem("showForm: src_vie_again {srcbillid=12, succed=true, billid=12}"));
        assertThat(out, hasItem("success: refresh"));
    }

    @Test
    public void packageF7ReturnsTheOneSelectedPackageOfTheProject() {
        // project 11 limits the package rows to 171 and 172 and hides new and delete; confirming
        // without one selected row is an error, and selecting 172 returns package 182.
        List<String> out = ListHost.run("param project 11", "list src_packagef7 list.SrcPackageF7List", "item inviteconfirm",
                "select 172", "item inviteconfirm");
        assertThat(out, hasItem("visible: new,delete=false"));
        assertThat(out, hasItem("listrows: src_packagef7#171, src_packagef7#172"));
        assertThat(out, hasItem("error: 至少且只能选择一条供应商。"));
        assertThat(out, hasItem("returnData: {package=182}"));
    }

    @Test
    public void projectStartsABidChangeOnlyWithoutAnOpenOne() {
        // Project 11 already has an open change and gets a message; 12 opens a new change and its
        // change query.
        List<String> out = ListHost.run("list src_project list.SrcProjectList", "select 11", "item bidchange", "select 12",
                "item bidchange", "item changequery");
        assertThat(out, hasItem("message: 该寻源项目已有未处理的变更单,请先处理。"));
        assertThat(out, hasItem("showForm: src_bidchange {project=12}"));
        assertThat(out, hasItem("showForm: src_changequery {projectid=12}"));
    }
}

/*
 * Covers the score assistant through RootHost scripts. OPEN loads one form with three plug-ins,
 * and scripts set row scores, run the automatic score, pick a rule from an F7, follow the title
 * link, use the query form and open the supplier scoring layout. SrcScoreHelper.isNumberValue is
 * checked directly.
 */
package kd.scm.src.formplugin.root;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import kd.scm.src.common.score.SrcScoreHelper;

public class ScoreAssistTest {

    /**
     * The comma-separated plug-ins all attach to the same form.
     */
    private static final String OPEN = "open src_scoreassist SrcScoreAssist,SrcScoreAssistGetValue,SrcScoreAssistHyperLink";

    @Test
    public void outOfRangeScoreIsClearedAndSubmitWaitsForEveryIndex() {
        List<String> out = RootHost.run("param project 1", OPEN, "set value 45 score_entry 1", "set value 38 score_entry 0",
                "op submit");
        assertThat(out, hasItem("tip: 第2行的分值须在0到40之间。"));
        assertThat(out, hasItem("message: 评分任务T701还有未评分的指标，提交失败。"));
    }

    @Test
    public void autoScoreGivesTheLowestPriceFullMarksAndSubmitEndsTheTask() {
        // Autoscore asks first, and answering Yes gives price index 62 a value of 22.5 for quote
        // amount 1200. After both rows are filled, submit stores task 701 with bizstatus B.
        List<String> out = RootHost.run("param project 1", OPEN, "op autoscore", "answer autoscore Yes",
                "set value 38 score_entry 0", "set value 30 score_entry 1", "op submit", "store src_scoretask 701");
        assertThat(out, hasItem("confirm: autoscore Pumps 将自动评分，请先保存当前评分结果，是否继续？"));
        assertThat(out, hasItem("success: 自动评分完成，共评2项。"));
        assertThat(out, hasItem(containsString("index=src_index#62(Price), value=22.5, quoteamount=1200")));
        assertThat(out, hasItem(containsString("bizstatus=B")));
    }

    @Test
    public void aPickedRuleFillsTheCurrentRow() {
        // Setting row 1 makes it current. Clicking value opens the rule F7 filtered to index 61,
        // and returning rule 82 writes value 20.5 and note Fair into that row.
        List<String> out = RootHost.run("param project 1", OPEN, "set value 1 score_entry 1", "click value",
                "closed src_indexentryf7 [82]", "show score_entry");
        assertThat(out, hasItem("showForm: src_indexentryf7 {} filter=[index = 61]"));
        assertThat(out, hasItem(containsString("value=20.5, quoteamount=0, note=Fair")));
    }

    @Test
    public void theTitleLinkOpensTheScorerTaskOfTheProject() {
        // The link on row 0 of project opens scorer task pk 1.
        assertThat(RootHost.run("param project 1", OPEN, "link project 0"), hasItem("showForm: src_scorertask pk=1 {}"));
    }

    @Test
    public void theQueryFormChecksItsDatesAndReturnsItsConditions() {
        // An empty dateto, and then a datefrom later than dateto, are each refused before a valid
        // range with project 1 confirms; the project F7 is filtered to id 1.
        List<String> out = RootHost.run("open src_scoreassist SrcScoreAssist", "parent", "open src_scorequery SrcScoreTaskQuery",
                "f7 project", "set dateto null", "op confirm", "set dateto 2026-12-31", "set datefrom 2027-01-31", "op confirm",
                "set datefrom 2026-11-01", "set project 1", "set monthnum 0", "op confirm", "show score_entry");
        assertThat(out, hasItem("filter: id in (1)"));
        assertThat(out, hasItem("tip: “评估日期至”不能为空。"));
        assertThat(out, hasItem("tip: “评估日期从”不能晚于“评估日期至”。"));
        assertThat(out, hasItem(containsString("row: score_entry[3] billid=701, detailid=7014")));
    }

    @Test
    public void onlyNumbersAreScores() {
        // A leading space and a minus sign are accepted; empty text, the word null, letters and a
        // null reference are not.
        assertTrue(SrcScoreHelper.isNumberValue(" 8.5") && SrcScoreHelper.isNumberValue("-1"));
        for (String text : new String[] {"", "null", "abc", null}) {
            assertTrue(!SrcScoreHelper.isNumberValue(text));
        }
    }

    @Test
    public void scoringBySupplierOpensWithTheSuppliersOfTheScoreRowsAsColumns() {
        // With scorebysup and basetype 4, the form opens a supplier layout whose columns are
        // suppliers 201 and 202 from the score rows.
        List<String> out = RootHost.run("param project 1", "param basetype 4", "param scorebysup true", "open src_scoreassist SrcScoreAssist");
        assertThat(out, hasItem(containsString("showForm: src_scorebysupplier {supplier={201=S1, 202=S2}, isfitted={}, scoretype=1")));
    }
}

/*
 * Exercises the scoring-scheme edit plugins, the index-rule dialog and the workbook import through
 * Edit5Host scripts. Most tests share one prefix. It opens a scheme list as the parent form, then
 * opens a scheme form with three plugins and fills two entry rows.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class Edit5SchemeTest {

    /**
     * Row 0 gets index library 71 and score 60, and row 1 gets only score 30. The rows therefore
     * sum to 90 until a test changes them.
     */
    private static final String[] SCHEME = {"param schemetype 1", "open src_schemelist kd.bos.bill.AbstractBillPlugIn", "parent",
        "open src_scheme edit.SrcSchemeEdit,edit.SrcSchemeOpenRule,edit.SrcSchemeImportEdit", "addrow entryentity",
        "set score 60 entryentity 0", "set indexlib 71 entryentity 0", "addrow entryentity", "set score 30 entryentity 1"};

    /**
     * Runs the shared prefix first, followed by the test's own commands. copyOf lengthens the copy
     * with null slots, and arraycopy then fills those slots.
     */
    private static List<String> scheme(String... lines) {
        String[] script = java.util.Arrays.copyOf(SCHEME, SCHEME.length + lines.length);
        System.arraycopy(lines, 0, script, SCHEME.length, lines.length);
        return Edit5Host.run(script);
    }

    @Test
    public void schemeTakesTheIndexClassOfItsTypeAndSavesOnlyAFullScore() {
        // Worked case: the first save sees 60 + 30 = 90 and must fail with the full-score error.
        // Raising row 1 to 40 gives 100, which shows as entryschemescore and lets the second save
        // go through.
        List<String> out = scheme("f7 type", "f7 indexlib", "op save", "set score 40 entryentity 1", "op save");
        assertThat(out, hasItem("changed: type = src_indexclass#51(评标指标)"));
        assertThat(out, hasItem("filter: basetype in ('1','2','3','6')"));
        assertThat(out, hasItem("f7rows: src_index#71(业绩)"));
        assertThat(out, hasItem("changed: isopinion = 1"));
        assertThat(out, hasItem("error: 标准分值合计需为满分100分。"));
        assertThat(out, hasItem("changed: entryschemescore = 100"));
        assertTrue(Edit5Host.printed(out, "saved: src_scheme#"));
    }

    @Test
    public void indexRuleOpensForTheSelectedRowAndItsAnswerSetsTheScore() {
        // The first click comes before any row is selected. Once row 0 is selected, the dialog
        // opens with that entry's id, and its returned maxvalue 8 replaces the row's score of 60.
        List<String> out = scheme("click indexrule", "row entryentity 0", "click indexrule",
                "closed indexrule {\"indexrule\":\"A,B\",\"maxvalue\":8}", "show entryentity");
        assertTrue(Edit5Host.printed(out, "showForm: src_schemerule {entryid="));
        assertTrue(Edit5Host.printed(out, "row: entryentity[0] indexlib=src_index#71(业绩), score=8, isopinion=1, indexrule=A,B"));
    }

    @Test
    public void importReplacesTheRowsByTheWorkbook() {
        List<String> out = scheme("upload scheme.xlsx", "show entryentity");
        assertThat(out, hasItem("message: 引入成功2行，失败0行。"));
        assertThat(out, hasItem("row: entryentity[1] index=报价, score=30"));
        assertThat(out, not(hasItem("row: entryentity[2]")));
    }

    @Test
    public void ruleCopiesTheLibraryOnceAndSavingReturnsItemsAndTheTopScore() {
        // Entry 5001 is saved as copied from library 71 and returns both item texts with top score
        // 8. Reopening for entry 5002 and deleting row 0 removes stored item 7201. An empty return
        // must not appear for either save.
        List<String> out = Edit5Host.run("param entryid 5001", "param indexlib 71", "open src_schemerule edit.SrcSchemeRuleEdit",
                "op save", "param entryid 5002", "open src_schemerule edit.SrcSchemeRuleEdit", "delrow entryentity 0", "op save");
        assertThat(out, hasItem("returnData: {indexrule=三项以上,一至二项, maxvalue=8}"));
        assertThat(out, hasItem("deleted: src_schemerulef7#7201"));
        assertThat(out, not(hasItem("returnData: {indexrule=, maxvalue=0}")));
    }
}

/*
 * Checks the expert form under a supplier evaluation. Selecting experts fills in the default
 * scheme and adds that scheme's experts as rows. Under evaluation 21, deleting pushed rows is
 * cancelled, and a missing end of the evaluation period stops the selection.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcEvaluateExpertEditTest {

    @Test
    public void selectExpertFillsTheExpertsOfTheDefaultScheme() {
        List<String> out = Comp1Host.child("src_supevaluate 20", "src_evaluateexpert comp.SrcEvaluateExpertEdit",
                "op selectexpert", "show entryentity");
        assertThat(out, hasItem("changed: scheme = src_expert_scheme#1601(Internal experts)"));
        assertThat(out, hasItem("row: entryentity[1] supplier=src_expert#1802(Bob)"));
    }

    @Test
    public void pushedRowsStayAndDatesAreRequired() {
        List<String> out = Comp1Host.child("src_supevaluate 21", "src_evaluateexpert comp.SrcEvaluateExpertEdit 20",
                "delrow entryentity 0,1", "op selectexpert");
        // Rows 0 and 1 are deleted together, and the whole deletion is expected to be cancelled.
        assertThat(out, hasItem("cancel: delrow entryentity [0, 1]"));
        assertThat(out, hasItem("tip: 考评期间至 不能为空。"));
    }
}

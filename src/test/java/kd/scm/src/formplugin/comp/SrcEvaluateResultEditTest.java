/*
 * Sets scores on two rows of result form 31. A score of 85 on row 0 is graded Good. A score of 120
 * on row 1 exceeds the index score of 100 and is refused with a message that quotes both values to
 * two decimals.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcEvaluateResultEditTest {

    @Test
    public void gradesTheScoreAndRefusesOneOverTheIndexScore() {
        List<String> out = Comp2Host.child("src_expertevaluate 1", "src_evaluateresult comp.SrcEvaluateResultEdit 31", "set inputscore 85.0 entryentity 0", "set inputscore 120.0 entryentity 1");

        // The form is also expected to list Bob as an unfinished scorer and to make inputscore
        // required.
        assertThat(out, hasItem("changed: unfinishscorer = Bob"));

        assertThat(out, hasItem("mustInput: inputscore=true"));

        assertThat(out, hasItem("changed: grade = src_grade#71(Good)"));

        assertThat(out, hasItem("message: 得分(120.00)不能超过指标分值/占比(100.00)，请重新录入。"));

    }
}

/*
 * Drives the evaluation detail form under supplier evaluation 20 through a return with no row
 * selected, a return of row 1, and a log query. The first return gives only the tip asking for a
 * selection. The second sends scoring task 1201 back to bizstatus A. The log query opens the
 * return log filtered to project 20.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcEvaluateDetailEditTest {

    @Test
    public void returnSendsTheSelectedTasksBackToScoring() {
        List<String> out = Comp1Host.child("src_supevaluate 20", "src_evaluatedetail comp.SrcEvaluateDetailEdit",
                "op return", "row entryentity 1", "op return", "store src_evaluatetask 1201", "op logquery");
        // The tip comes from the first return, run before any row is selected.
        assertThat(out, hasItem("tip: 请选择待退回重评的记录。"));
        assertThat(out, hasItem("message: 已退回1个评分任务。"));
        assertThat(out, hasItem("store: src_evaluatetask id=1201, bizstatus=A, "
                + "indextype=src_indexclass#1401(Evaluate), project=src_project#20"));
        assertThat(out, hasItem("showForm: src_evaluatereturn {} filter=[project = 20]"));
    }
}

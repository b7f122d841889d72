/*
 * Checks the evaluation configuration under supplier evaluation 20. A new row gets a scheme and
 * weight 100, and the scorer F7 is limited to users 401 and 402. Save stores a pending task for a
 * scorer, usualuser opens a form, and an issued row refuses deletion.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcEvaluateConfigEditTest {

    @Test
    public void aNewRowGetsTheSystemIndexItsSchemeAndScorerTasks() {
        List<String> out = Comp1Host.child("src_supevaluate 20", "src_evaluateconfig comp.SrcEvaluateConfigEdit",
                "f7 scorer 0", "set scorer 401,402 entryentity 0", "op save", "store pds_mytask", "op usualuser");
        assertThat(out, hasItem("changed: scheme = src_scheme#1501(Manual base)"));
        assertThat(out, hasItem("changed: weight = 100"));
        assertThat(out, hasItem("filter: id in (401,402)"));
        assertThat(out, hasItem("store: pds_mytask user=bos_user#402(Bob), bizobject=src_evaluateconfig, "
                + "compkey=src_project_reference, taskstatus=A, id=100004"));
        assertThat(out, hasItem("showForm: src_usualuser pk=100005 {}"));
    }

    @Test
    public void anIssuedRowIsNotDeleted() {
        List<String> out = Comp1Host.child("src_supevaluate 20", "src_evaluateconfig comp.SrcEvaluateConfigEdit 97",
                "delrow entryentity 0");
        assertThat(out, hasItem("cancel: delrow entryentity [0]"));
    }
}

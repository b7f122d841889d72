/*
 * Runs three actions on pre-decision 1. bidresult opens score tasks filtered to project 1.
 * addsupplier opens the supplier picker with the bill's context. calculate reports success.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPreDecisionEditTest {

    @Test
    public void resultsSuppliersAndCalculation() {
        List<String> out = Edit3Host.run("open src_predecision edit.SrcPreDecisionEdit 1", "op bidresult", "op addsupplier", "op calculate");
        assertThat(out, hasItem("showForm: src_scoretask {} filter=[project = 1]"));
        // The picker gets entityname, project, billid and turns, where turns is 1 for this bill.
        assertThat(out, hasItem("showForm: src_addsupplier {entityname=src_predecision, project=1, billid=1, turns=1}"));
        assertThat(out, hasItem("success: 综合计算成功。"));
    }
}

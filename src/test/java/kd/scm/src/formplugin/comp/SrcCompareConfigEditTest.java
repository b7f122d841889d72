/*
 * Checks the compare configuration. The scheme F7 defaults to the any-project pattern and filters
 * by project. Negotiation rule 2 makes top supplier required, and submit is cancelled. Compare
 * bill 31 hides the non-price ratios.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcCompareConfigEditTest {

    @Test
    public void defaultsAndTheTopSupplierRule() {
        List<String> out = Comp1Host.child("src_compare 30", "src_compareconfig comp.SrcCompareConfigEdit 30",
                "f7 scheme", "set negotiaterule 2", "set topsupplier 0", "op submit");
        assertThat(out, hasItem("visible: isbizscore=false"));
        assertThat(out, hasItem("changed: scheme = src_pattern#1551(Any project)"));
        assertThat(out, hasItem("filter: project = 0 OR (project = 30)"));
        assertThat(out, hasItem("mustInput: topsupplier=true"));
        assertThat(out, hasItem("cancel: submit"));
    }

    @Test
    public void sellOffHidesTheNonPriceRatios() {
        List<String> out = Comp1Host.child("src_compare 31", "src_compareconfig comp.SrcCompareConfigEdit 30");
        assertThat(out, hasItem("visible: ratio_tec,ratio_biz,ratio_oth,ratio_syn,ruleassess,solereason=false"));
    }
}

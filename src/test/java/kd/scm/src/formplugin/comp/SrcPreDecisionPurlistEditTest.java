/*
 * Opens the pre-decision purchase list form with key 7 under two pre-decisions. Under pre-decision
 * 7 the pre-result, pre-ratio and pre-quantity columns are hidden and the result column is titled
 * Pre-award. Under pre-decision 8 no visibility or column change is printed at all.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPreDecisionPurlistEditTest {

    @Test
    public void anOpenPreDecisionTitlesTheColumns() {
        List<String> out = Comp2Host.child("src_predecision 7", "src_predecisionpurlist comp.SrcPreDecisionPurlistEdit 7");

        assertThat(out, hasItem("visible: preresult,preorderratio,precfmqty=false"));

        assertThat(out, hasItem("column: entryentity.result header=Pre-award"));

    }

    @Test
    public void anAuditedPreDecisionKeepsThem() {
        List<String> out = Comp2Host.child("src_predecision 8", "src_predecisionpurlist comp.SrcPreDecisionPurlistEdit 7");

        // The match is on the line prefix, so no visible: line of any kind is allowed.
        assertThat(out, not(hasItem(startsWith("visible:"))));

        assertThat(out, not(hasItem(startsWith("column:"))));

    }
}

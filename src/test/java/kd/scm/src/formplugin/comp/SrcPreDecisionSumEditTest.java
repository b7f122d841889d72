/*
 * Under pre-decision 7 the sum form titles its tax amount column Pre-amount with tax. Setting
 * sumtype to 2 clears the rows, so the S1 row with amount 100 is no longer shown.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPreDecisionSumEditTest {

    @Test
    public void titlesTheColumnsAndClearsOnANewSumType() {
        List<String> out = Comp2Host.child("src_predecision 7", "src_predecisionsum comp.SrcPreDecisionSumEdit 7", "set sumtype 2", "show entryentity");

        assertThat(out, hasItem("column: entryentity.taxamount header=Pre-amount with tax"));

        assertThat(out, not(hasItem("row: entryentity[0] supplier=bd_supplier#201(S1), amount=100")));

    }
}

/*
 * The quote query form under project 1 shows either the newest round or every round. The
 * newest-quote item gives S1's round-2 price of 9.5 on row 0, and the all-quotes item lists at
 * least four rows.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPurListQuoteEditTest {

    @Test
    public void latestRoundsOrAllRounds() {
        List<String> out = Comp2Host.child("src_project 1", "src_purlistquote comp.SrcPurListQuoteEdit 1", "item querynewquote", "show entryentity", "item queryallquote", "show entryentity");

        assertThat(out, hasItem("row: entryentity[0] purlist=src_purlist#501, supplier=bd_supplier#201(S1), price=9.5, turns=2, srcentryid=84"));

        // Row 3 only exists in the all-rounds view and points at source entry 83.
        assertThat(out, hasItem("row: entryentity[3] purlist=src_purlist#503, supplier=bd_supplier#202(S2), srcentryid=83"));

    }
}

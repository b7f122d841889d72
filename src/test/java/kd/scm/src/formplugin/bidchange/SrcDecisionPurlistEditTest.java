/*
 * Checks the decision purchase-list form opened under a bid change: package visibility, the
 * package F7 filter, the ranked rows loaded, and that setting one field clears the other.
 */
package kd.scm.src.formplugin.bidchange;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcDecisionPurlistEditTest {

    @Test
    public void packageOrPurlistLoadsTheRankedUndecidedRowsAndClearsTheOther() {
        List<String> out = BidchangeHost.run("open src_bidchange bidchange.SrcBidChangePlugin 801", "parent",
                "open src_decisionchg bidchange.SrcDecisionPurlistEdit", "f7 package", "set package 21",
                "show entryentity", "set purlist 602", "show package", "show entryentity");
        assertThat(out, hasItem("visible: package,packagename=true"));
        assertThat(out, hasItem("filter: id in (21,22)"));
        assertThat(out, hasItem("row: entryentity[0] supplier=bd_supplier#201(S1), rank=1"));
        // Setting purlist 602 empties package, and the entry then holds supplier S2 at rank 1.
        assertThat(out, hasItem("value: package = []"));
        assertThat(out, hasItem("row: entryentity[0] supplier=bd_supplier#202(S2), rank=1"));
    }

    @Test
    public void singlePackageProjectHidesThePackage() {
        List<String> out = BidchangeHost.run("open src_bidchange bidchange.SrcBidChangePlugin 802", "parent",
                "open src_decisionchg bidchange.SrcDecisionPurlistEdit");
        // Bill 802 hides the package columns.
        assertThat(out, hasItem("visible: package,packagename=false"));
    }
}

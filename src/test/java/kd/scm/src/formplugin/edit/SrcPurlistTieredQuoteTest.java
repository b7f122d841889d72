/*
 * Adds a price tier to a purchase-list row and sets tax-inclusive tier prices, then checks the
 * derived start of the new tier, the row price and the tax amount.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPurlistTieredQuoteTest {

    @Test
    public void aNewTierContinuesTheLastAndATierPriceGivesTheRowPrice() {
        List<String> out = Edit4Host.inProject(1, "src_purlist_tiered edit.SrcPurlistTieredQuote 1", "addrow subentryentity",
                "set tieredtaxprice 113 subentryentity 0", "set tieredtaxprice 226 subentryentity 1", "show entryentity");
        // Tier 1 starts at quantity 100; its 226 becomes tieredprice 200, the same 1.13 ratio that
        // turns tier 0's 113 into row price 100.
        assertThat(out, hasItems("changed: tieredqtyfrom = 100", "changed: price = 100", "changed: taxamount = 5650",
                "  subentryentity[1] tieredqtyfrom=100, tieredtaxprice=226, tieredunit=bd_measureunits#41(pcs), tieredcurr=bd_currency#1, tieredproject=1, tieredprice=200"));
        // The row price follows tier 0 only, so setting tier 1 must not print a price change.
        assertThat(out, not(hasItem("changed: price = 200")));
    }
}

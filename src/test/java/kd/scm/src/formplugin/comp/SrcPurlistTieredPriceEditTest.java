/*
 * The tiered price form under project 1 loads the price tiers of the project's purchase lists.
 * Valve's tier from 100 at price 8 is row 1, and the Pump tier is expected not to be row 2.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPurlistTieredPriceEditTest {

    @Test
    public void loadsTheTiersOfOpenedLists() {
        List<String> out = Comp2Host.child("src_project 1", "src_tieredprice comp.SrcPurlistTieredPriceEdit", "show entryentity");

        assertThat(out, hasItem("row: entryentity[1] materialnane=Valve, fromqty=100, price=8"));

        assertThat(out, not(hasItem("row: entryentity[2] materialnane=Pump, fromqty=1, price=50")));

    }
}

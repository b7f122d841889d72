/*
 * Under bid change 11 the invalid supplier form sets issupplier and loads the bids of the changed
 * supplier. S1's bid 2001 on package 801 is row 0, and S2's bid 2002 is expected not to appear.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcSupplierInvalidEditTest {

    @Test
    public void takesTheBidsOfTheChangesSupplier() {
        List<String> out = Comp2Host.child("src_bidchange 11", "src_supplier_invalid comp.SrcSupplierInvalidEdit", "show entryentity");

        assertThat(out, hasItem("changed: issupplier = true"));

        assertThat(out, hasItem("row: entryentity[0] supplier=bd_supplier#201(S1), package=src_package#801, srcentryid=2001, isvalid=true"));

        assertThat(out, not(hasItem("row: entryentity[1] supplier=bd_supplier#202(S2), package=src_package#801, srcentryid=2002, isvalid=true")));

    }
}

/*
 * Sets a scheme and then a business item on each of two rows of a purchase-list form, and checks
 * what each fills into the entry rows.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPurlistBizItemEditTest {

    @Test
    public void aSchemeFillsTheRowsAndAnItemItsDemand() {
        List<String> out = Edit4Host.inProject(1, "src_purlist_biz edit.SrcPurlistBizItemEdit 1", "set bizscheme 981",
                "set bizitem 972 entryentity 0", "set bizitem null entryentity 1", "show entryentity");
        // Row 0 keeps the scheme's material delivery and gains request and demand from item 972;
        // row 1, whose item is cleared, shows only its material.
        assertThat(out, hasItems("row: entryentity[0] bizitem=src_bizitem#972(warranty), request=warranty, demand=1 year, materialnane=delivery",
                "row: entryentity[1] materialnane=warranty"));
    }
}

/*
 * Loads the purchase-list ask form inside a project. Project 1 gets the items of its tender bills
 * 901 and 902. Project 2 loads no rows.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPurListAskEditTest {

    @Test
    public void theItemsOfAuditedTenderBillsAreLoadedAndNoneWithoutThem() {
        // inProject runs the form with project 1 as its context.
        List<String> out = Edit4Host.inProject(1, "src_purlist_ask edit.SrcPurListAskEdit", "show itementity");
        // Each loaded item carries its tender bill in itemproject, here 901 for steel and 902 for
        // cable.
        assertThat(out, hasItems("row: itementity[0] materialnane=steel, qty=10, itemproject=901",
                "row: itementity[1] materialnane=cable, qty=5, itemproject=902"));
        out = Edit4Host.inProject(2, "src_purlist_ask edit.SrcPurListAskEdit", "show itementity");
        // No row lines at all come back for project 2.
        assertThat(out.toString(), out.stream().noneMatch(line -> line.startsWith("row:")), org.hamcrest.CoreMatchers.is(true));
    }
}

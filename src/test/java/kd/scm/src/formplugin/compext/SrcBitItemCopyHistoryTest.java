/*
 * Runs copyhistory on the purchase-list item page with a fixed clock and checks which earlier
 * replies are copied into the rows.
 */
package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SrcBitItemCopyHistoryTest {

    /**
     * Names the form, plugin and bill 1 of the page used by both tests.
     */
    private static final String ITEMS = "src_purlist_item edit.SrcPurlistBizItemEdit 1";

    @Test
    public void theLatestQuotedReplyOfTheYearIsCopiedWithACopyOfItsAttachment() {
        List<String> out = CompextHost.run("src_project 1", ITEMS, "now 2026-12-01", "op copyhistory", "show entryentity");
        // Row 0 takes the reply and its value, and its attachment list holds a new record, 100001,
        // for bid.txt.
        assertTrue(printed(out, "row: entryentity[0] supplier=bd_supplier#201(S1), bizitem=src_bizitem#1501, reply=yes, replyvalue=10, "
                + "purlistentry_supfj=[bd_attachment#100001(bid.txt)]"));
        // Row 1, supplier S2, gets no reply and an empty attachment list.
        assertTrue(printed(out, "row: entryentity[1] supplier=bd_supplier#202(S2), bizitem=src_bizitem#1502, purlistentry_supfj=[]"));
    }

    @Test
    public void repliesOlderThanAYearAreNotCopied() {
        // With the clock moved later, the reply falls outside the one-year window, so no row
        // prints a reply.
        List<String> out = CompextHost.run("src_project 1", ITEMS, "now 2027-11-01", "op copyhistory", "show entryentity");
        assertFalse(printed(out, "reply="));
    }
}

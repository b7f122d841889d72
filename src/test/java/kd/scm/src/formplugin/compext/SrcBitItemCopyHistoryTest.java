package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SrcBitItemCopyHistoryTest {

    @Test
    public void theLatestQuotedReplyOfTheYearIsCopiedWithACopyOfItsAttachment() {
        List<String> out = CompextHost.run(null, "src_purlist_item 1", "now 2026-12-01", "ext SrcBitItemCopyHistory", "show entryentity");
        assertTrue(printed(out, "row: entryentity[0] supplier=bd_supplier#201(S1), bizitem=src_bizitem#1501, reply=yes, replyvalue=10, "
                + "purlistentry_supfj=[bd_attachment#100001(bid.txt)]"));
        assertTrue(printed(out, "row: entryentity[1] supplier=bd_supplier#202(S2), bizitem=src_bizitem#1502, purlistentry_supfj=[]"));
    }

    @Test
    public void repliesOlderThanAYearAreNotCopied() {
        List<String> out = CompextHost.run(null, "src_purlist_item 1", "now 2027-11-01", "ext SrcBitItemCopyHistory", "show entryentity");
        assertFalse(printed(out, "reply="));
    }
}

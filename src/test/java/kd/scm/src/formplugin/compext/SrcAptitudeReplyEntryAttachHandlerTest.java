/*
 * Shows the project 1 documents page and checks that type-5 rows carry the reply files of audited
 * tasks' index lines, together with the task's date.
 */
package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SrcAptitudeReplyEntryAttachHandlerTest {

    @Test
    public void theRepliesOfAuditedTasksIndexLinesAreShownWithTheirTasksData() {
        List<String> out = CompextHost.run("src_project 1", CompextHost.DOCS, "show entryentity");
        assertTrue(printed(out, "packfiletype=5, packfilename=bid.txt, bidattach=[bd_attachment#903(bid.txt)], billdate=2026-11-02"));
        // quote.txt belongs to no audited task's reply, so it must not appear as a type-5 row.
        assertFalse(printed(out, "packfiletype=5, packfilename=quote.txt"));
    }
}

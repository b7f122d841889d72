/*
 * Opens quote attachment form 1, then form 2, each alone. The first lists quote-S1.pdf in the
 * attachment panel, and draft-S2.pdf is expected not to be listed.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcQuoteBillAttachEditTest {

    @Test
    public void showsTheFilesOfAuditedQuotesOnceOpened() {
        List<String> out = Comp2Host.run("open src_quoteattach comp.SrcQuoteBillAttachEdit 1", "open src_quoteattach comp.SrcQuoteBillAttachEdit 2");

        assertThat(out, hasItem("attachments: attachmentpanel [{name=quote-S1.pdf}]"));

        assertThat(out, not(hasItem("attachments: attachmentpanel [{name=draft-S2.pdf}]")));

    }
}

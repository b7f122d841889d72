/*
 * Checks decision attachments. The panel lists both files of decision 7 with their url and preview
 * url. Submit stores them as contract attachments and unsubmit deletes them. Decision 8 has no
 * attachments, so it binds none and raises no exception.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcDecisionAttachEditTest {

    @Test
    public void submitMakesTheDecisionAttachmentsContractAttachmentsAndUnsubmitDropsThem() {
        // Store prints minutes.docx as contract attachment 100003. Unsubmit then reports deleting
        // 100002.
        List<String> out = Comp1Host.child("src_decision 7", "src_decisionattach comp.SrcDecisionAttachEdit",
                "op submit", "store src_contractattach", "op unsubmit");
        assertThat(out, hasItem("attachments: attachmentpanel [{name=award.pdf, url=f/award.pdf, "
                + "previewurl=preview?file=f/award.pdf}, {name=minutes.docx, url=f/minutes.docx, "
                + "previewurl=preview?file=f/minutes.docx}]"));
        assertThat(out, hasItem("store: src_contractattach decision=src_decision#7, name=minutes.docx, "
                + "url=f/minutes.docx, id=100003"));
        assertThat(out, hasItem("deleted: src_contractattach#100002"));
    }

    @Test
    public void aDecisionWithoutAttachmentsBindsNone() {
        List<String> out = Comp1Host.child("src_decision 8", "src_decisionattach comp.SrcDecisionAttachEdit",
                "open src_decisionattach comp.SrcDecisionAttachEdit");
        assertThat(out, not(hasItem(startsWith("attachments:"))));
        assertThat(out, not(hasItem(startsWith("exception:"))));
    }
}

/*
 * The suggestion form under bid assessment 3 loads each scorer's suggestion as a row, with the
 * scorer printed as a one-item list, and lists review.pdf in the attachment panel.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcScoreSuggestionEditTest {

    @Test
    public void loadsTheSuggestionsWithTheirFiles() {
        List<String> out = Comp2Host.child("src_bidassess 3", "src_scoresuggestion comp.SrcScoreSuggestionEdit 3", "show entryentity");

        assertThat(out, hasItem("row: entryentity[1] scorer=[bos_user#402(Bob)], suggestion=price high"));

        assertThat(out, hasItem("attachments: attachmentpanel [{uid=9803, name=review.pdf, url=null, creator=null}]"));

    }
}

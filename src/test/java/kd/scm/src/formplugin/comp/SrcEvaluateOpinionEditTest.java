/*
 * Opens the opinion form under expert evaluation 1 and expects the project's opinions as rows,
 * with each scorer printed as a one-item list and the opinion file listed in the attachment panel.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcEvaluateOpinionEditTest {

    @Test
    public void loadsTheOpinionsOfTheProjectWithTheirFiles() {
        List<String> out = Comp2Host.child("src_expertevaluate 1", "src_evaluateopinion comp.SrcEvaluateOpinionEdit", "show entryentity");

        assertThat(out, hasItem("row: entryentity[1] scorer=[bos_user#402(Bob)], opinion=late once, score=70"));

        // In this data the file's url and creator print as null.
        assertThat(out, hasItem("attachments: attachmentpanel [{uid=9801, name=opinion.pdf, url=null, creator=null}]"));

    }
}

/*
 * Checks the bid document change component under a bid change. Bill 5 loads its project's Tech and
 * Biz documents but not Old. Bill 6 has no project, so no view update is printed.
 */
package kd.scm.src.formplugin.comp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcBiddocChangeEditTest {

    @Test
    public void loadsTheProjectsIssuedBidDocuments() {
        List<String> out = Comp1Host.child("src_bidchange 5", "src_biddocchange comp.SrcBiddocChangeEdit",
                "show entryentity");
        assertThat(out, hasItem("row: entryentity[0] docname=Tech, project=src_project#1(P1)"));
        assertThat(out, hasItem("row: entryentity[1] docname=Biz, project=src_project#1(P1)"));
        // Row 2 being absent shows the list for P1 stops at two documents.
        assertThat(out, not(hasItem("row: entryentity[2] docname=Old, project=src_project#1(P1)")));
    }

    @Test
    public void withoutProjectNothingIsLoaded() {
        List<String> out = Comp1Host.child("src_bidchange 6", "src_biddocchange comp.SrcBiddocChangeEdit");
        assertThat(out, not(hasItem("updateView: src_biddocchange")));
    }
}

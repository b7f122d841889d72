/*
 * Compares the document list opened from a parallel technical bid assessment with the one opened
 * from the project.
 */
package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SrcBidDocParallelOpenVerifyTest {

    @Test
    public void aParallelTechnicalOpeningShowsNoDocumentsWhileTheTechnicalBidsAreClosed() {
        // Opened from assessment 1 while the technical bids are closed, the page shows no rows,
        // but the same page opened from project 1 does.
        assertFalse(printed(CompextHost.run("src_bidassess 1", CompextHost.DOCS, "show entryentity"), "row:"));
        assertTrue(printed(CompextHost.run("src_project 1", CompextHost.DOCS, "show entryentity"), "row:"));
    }
}

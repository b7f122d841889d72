/*
 * Submits the aptitude result page with a fixed clock and prints the scorer, score-task and
 * package stores to check what the submit writes.
 */
package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SrcBidassessTecsumSetDetailValueTest {

    @Test
    public void submittingScoresTheTasksScorersAndMarksThePackagesAptitudeAssessed() {
        // "now" fixes the clock, so the finish date and the assessment date can be matched
        // exactly.
        List<String> out = CompextHost.run("src_aptitudeaudit 1", CompextHost.APTRESULT, "now 2026-12-01", "op submit",
                "store src_scoretask_scorerf7", "store src_scoretask", "store src_bidopenpackage");
        // The scorer line of task 701 gets value 8 and score 4, with scorerscore 4 and
        // scorerscored true.
        assertTrue(printed(out, "billid=src_scoretask#701, indexscore=50, entryid=entryid#1, value=8, score=4, scorerscore=4, scorerscored=true"));
        // The task moves to status B, takes the clock's date as its finish date, has input and sum
        // score 8, and is valid.
        assertTrue(printed(out, "bizstatus=B, finishdate=2026-12-01 00:00:00, inputscore=8, sumscore=8, isvalid=true"));
        assertTrue(printed(out, "id=703, project=src_project#1, supplier=bd_supplier#202(S2)"));
        // A task without a score is saved with zero scores and isvalid false.
        assertTrue(printed(out, "inputscore=0, sumscore=0, isvalid=false"));
        // Package 21 is marked as aptitude-assessed on the clock's date.
        assertTrue(printed(out, "package=src_packagef7#21, isaptassess=true, aptassessdate=2026-12-01 00:00:00"));
    }

    @Test
    public void onlineScoringChangesNothing() {
        // With aptitudetype 1 the scoring is online, and no score task is saved.
        List<String> out = CompextHost.run("src_aptitudeaudit 1", CompextHost.APTRESULT, "set aptitudetype 1", "op submit");
        assertFalse(printed(out, "saved: src_scoretask"));
    }
}

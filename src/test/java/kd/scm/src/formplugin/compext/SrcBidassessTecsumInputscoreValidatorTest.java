/*
 * Checks that an offline submit is refused while every offline score is zero, and allowed once any
 * score is above zero.
 */
package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SrcBidassessTecsumInputscoreValidatorTest {

    @Test
    public void offlineScoresThatAreAllZeroCannotBeSubmittedButOneAboveZeroCan() {
        List<String> out = CompextHost.run("src_aptitudeaudit 1", CompextHost.APTRESULT, "set inputscore 0.0 entryentity 0", "op submit",
                "set inputscore 6.0 entryentity 1", "op submit");
        // indexOf returns the first match, so the cancel message must come after the line that set
        // the score to 0, which means it comes from the first submit.
        assertTrue(out.indexOf("cancel: submit 线下评分时，评估得分(线下) 不能都为0。") > out.indexOf("changed: inputscore = 0"));
        // Only one cancel line may exist, so the second submit passes after row 1 gets 6.0.
        assertTrue(out.stream().filter(line -> line.startsWith("cancel:")).count() == 1);
    }
}

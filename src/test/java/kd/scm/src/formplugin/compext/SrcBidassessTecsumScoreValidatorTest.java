/*
 * Checks the offline input score against the index score on the technical summary page, and checks
 * that a refused value is cleared.
 */
package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SrcBidassessTecsumScoreValidatorTest {

    @Test
    public void anOfflineScoreAboveTheIndexScoreIsRefusedAndCleared() {
        List<String> out = CompextHost.run("src_compare 1", CompextHost.TECSUM, "set inputscore 12.5 entryentity 0",
                "set inputscore 9.5 entryentity 1", "show entryentity");
        // 12.5 is above the index score of 10.00, so the message shows both values with two
        // decimals and row 0 is reset to 0.
        assertTrue(printed(out, "message: 得分(12.50)不能超过指标分值/占比(10.00)，请重新录入。"));
        assertTrue(printed(out, "row: entryentity[0] scoretask=src_scoretask#701, supplier=bd_supplier#201(S1), inputscore=0"));
        // 9.5 on row 1 is below 10, so it is kept.
        assertTrue(printed(out, "inputscore=9.5"));
    }

    @Test
    public void onlineScoresAreNotLimited() {
        // After scoretype is set to 1, the same 12.5 raises no message.
        List<String> out = CompextHost.run("src_compare 1", CompextHost.TECSUM, "set scoretype 1", "set inputscore 12.5 entryentity 0");
        assertFalse(printed(out, "message:"));
    }
}

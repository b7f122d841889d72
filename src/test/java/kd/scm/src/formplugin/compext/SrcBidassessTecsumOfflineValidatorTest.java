/*
 * Calls isOfflineScore of the offline validator on the aptitude result page, once with the stored
 * score type and once after changing aptitudetype.
 */
package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SrcBidassessTecsumOfflineValidatorTest {

    @Test
    public void theScoreTypeOfTheStageTellsOfflineScoring() {
        // aptitudetype is set to 1 between the two calls, so the second call sees the changed
        // value.
        List<String> out = CompextHost.run("src_aptitudeaudit 1", "src_aptituderesult 1", "ext SrcBidassessTecsumOfflineValidator isOfflineScore",
                "set aptitudetype 1", "ext SrcBidassessTecsumOfflineValidator isOfflineScore");
        // printed checks only presence, not order, so the test requires both outcomes to appear.
        assertTrue(printed(out, "isOfflineScore = true"));
        assertTrue(printed(out, "isOfflineScore = false"));
    }
}

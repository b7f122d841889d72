/*
 * Enters technical scores on the quick bid-assessment page and checks the ratio limit message and
 * the clearing of a score above its ratio.
 */
package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SrcBidassessRatioValidatorTest {

    @Test
    public void aScoreAboveItsRatioIsRefusedAndCleared() {
        // A null first argument opens the page without a parent. Row 1 gets 70.5 and row 0 gets
        // 55.0.
        List<String> out = CompextHost.run(null, "src_bidassess_quick edit.SrcBidAssessQuick 1", "set tecscore 70.5 entryentity 1",
                "set tecscore 55.0 entryentity 0", "show entryentity");
        // 70.5 is above the 60.00 ratio, so the message shows both values with two decimals and
        // row 1 is reset to 0, while 55 on row 0 stays.
        assertTrue(printed(out, "message: 得分(70.50)不能超过占比(60.00)，请重新录入。"));
        assertTrue(printed(out, "row: entryentity[0] tecscore=55"));
        assertTrue(printed(out, "row: entryentity[1] tecscore=0"));
    }

    @Test
    public void withoutRatiosNoScoreIsChecked() {
        // Bill 2 has no ratios, so even 70.5 raises no message.
        List<String> out = CompextHost.run(null, "src_bidassess_quick edit.SrcBidAssessQuick 2", "set tecscore 70.5 entryentity 0");
        assertFalse(printed(out, "message:"));
    }
}

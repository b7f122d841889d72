/*
 * Opens the tender page under comparison 1 or 2 and checks which publish buttons the
 * SrcBatchPublishButtonVisible extension hides.
 */
package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SrcBatchPublishButtonVisibleTest {

    @Test
    public void underTheComparisonOnlyBidPublishingStaysWhileARowIsUnpublished() {
        List<String> out = CompextHost.run("src_compare 1", "src_bidopen_tender 1", "ext SrcBatchPublishButtonVisible");
        // While a row is still unpublished, only viepublish and isviepublish are hidden, and no
        // line may hide bidpublish.
        assertTrue(printed(out, "visible: viepublish,isviepublish=false"));
        assertFalse(printed(out, "visible: bidpublish"));
    }

    @Test
    public void beforeTheBidOpeningBothPublishButtonsAreHidden() {
        List<String> out = CompextHost.run("src_compare 2", "src_bidopen_tender 1", "ext SrcBatchPublishButtonVisible");
        // Under comparison 2, which is before bid opening, a single visibility line hides both
        // bidpublish and viepublish.
        assertTrue(printed(out, "visible: bidpublish,viepublish=false"));
    }
}

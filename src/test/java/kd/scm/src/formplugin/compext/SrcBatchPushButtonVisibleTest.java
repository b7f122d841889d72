/*
 * Checks which push buttons the SrcBatchPushButtonVisible extension hides on the tender page,
 * depending on whether comparison 1 or comparison 2 has manual score tasks.
 */
package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SrcBatchPushButtonVisibleTest {

    @Test
    public void withManualScoreTasksOnlyThePushOfTheTemplatesBidOpenConfigStays() {
        List<String> out = CompextHost.run("src_compare 1", "src_bidopen_tender 1", "ext SrcBatchPushButtonVisible");
        // aptpush and isaptpush are hidden while bidpush stays shown, matching the bid-open
        // setting of the template.
        assertTrue(printed(out, "visible: aptpush,isaptpush=false"));
        assertFalse(printed(out, "visible: bidpush"));
    }

    @Test
    public void withoutManualScoreTasksEveryPushButtonIsHidden() {
        List<String> out = CompextHost.run("src_compare 2", "src_bidopen_tender 1", "ext SrcBatchPushButtonVisible");
        // Without manual score tasks, all three push buttons are hidden by one visibility line.
        assertTrue(printed(out, "visible: aptpush,aptpush2,bidpush=false"));
    }
}

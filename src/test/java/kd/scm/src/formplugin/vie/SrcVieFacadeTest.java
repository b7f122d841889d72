/*
 * Calls SrcVieFacade.vieHandle directly with a context for project 1, setting the clock before
 * each call. The calls in the test share the project's state, so each expected result depends on
 * the ones before it: a start, a pause, a resume, then refused or unsupported codes.
 * getRestOfSeconds reads the remaining time from the bill object the context returns.
 */
package kd.scm.src.formplugin.vie;

import static org.junit.Assert.assertEquals;

import kd.bos.standin.Clock;
import kd.bos.standin.Values;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.src.common.vie.SrcVieFacade;

import org.junit.Test;

/** The handling of a round: what each result allows and how it moves the end of the round. */
public class SrcVieFacadeTest {

    /**
     * The clock is set before the handle so the facade reads the given time as now; project 1 is
     * fixed for every call.
     */
    private static PdsVieContext handle(String handleType, String now) {
        Clock.set(Values.toDate(now));
        PdsVieContext context = new PdsVieContext();
        context.setProjectId(1);
        context.setHandleType(handleType);
        SrcVieFacade.vieHandle(context);
        return context;
    }

    @Test
    public void aPauseMovesTheEndByItsLengthAndEachResultNeedsItsStatus() {
        // With no commands, VieHost.run only loads data.json, giving the facade project 1's data.
        VieHost.run();
        // Resume (B) is refused while the project is not paused.
        assertEquals("只有暂停的项目可以恢复竞价。", handle("B", "2026-12-01 10:10:00").getMessage());
        assertEquals("C", handle("E", "2026-12-01 10:10:00").getBidStatus());
        assertEquals("H", handle("A", "2026-12-01 10:20:00").getBidStatus());
        // The 10-minute pause from 10:20 to 10:30 moves the end: a 30-minute round started at
        // 10:10 ends at 10:50 instead of 10:40, leaving 1200 s at 10:30.
        assertEquals(1200L, SrcVieFacade.getRestOfSeconds(handle("B", "2026-12-01 10:30:00").getVieBillObj()));
        assertEquals("该项目不在竞价准备中，不能启动竞价。", handle("E", "2026-12-01 10:30:00").getMessage());
        assertEquals("不支持的处理结果(X)。", handle("X", "2026-12-01 10:30:00").getMessage());
        assertEquals("G", handle("G", "2026-12-01 10:30:00").getBidStatus());
        // Once the status is G, extending (F) is refused; only bidding or paused projects may be
        // extended.
        assertEquals("只有竞价中或暂停的项目可以延长竞价时间。", handle("F", "2026-12-01 10:30:00").getMessage());
    }
}

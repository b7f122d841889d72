/*
 * Runs the auto-start bidding task with the clock fixed at a given time and checks which project
 * it starts. At 10:02 one project passes its checks and is started, and its quote bill is updated.
 * Another project is refused and only logged. At 10:06 nothing is due, so no bidding bill is
 * saved.
 */
package kd.scm.src.formplugin.vie;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcVieAutoStartServiceTest {

    @Test
    public void startsTheDueProjectThatPassesTheChecksAndLogsTheOther() {
        // After the task runs, store prints bidding bill 1 and quote bill 703 so their new states
        // can be checked.
        List<String> out = VieHost.run("now 2026-12-01 10:02:00", "task vie.SrcVieAutoStartService", "store src_competebill 1",
                "store tnd_quotebill 703");
        // The other project is refused because its bid deadline of 2020-01-01 00:00:00 has passed.
        assertThat(out, hasItem(containsString("相关信息为“投标截止时间(2020-01-01 00:00:00)已过，不允许启动竞价。")));
        assertThat(out, hasItem(containsString("id=1, name=P1, billstatus=C, bidstatus=C,")));
        // The open date is set to the task's clock time.
        assertThat(out, hasItem(containsString("opendate=2026-12-01 10:02:00")));
        assertThat(out, hasItem(containsString("store: tnd_quotebill id=703,")));
        // The quote bill is now in bidding, round 1.
        assertThat(out, hasItem(containsString("bidstatus=C, vieturns=1")));
    }

    @Test
    public void aProjectOutsideTheFiveMinutesIsLeftAlone() {
        List<String> out = VieHost.run("now 2026-12-01 10:06:00", "task vie.SrcVieAutoStartService");
        // Message: no project qualifies for automatic start, so nothing is saved.
        assertThat(out, hasItem(containsString("没有符合自动启动竞价的项目")));
        assertThat(out, not(hasItem("saved: src_competebill#1")));
    }
}

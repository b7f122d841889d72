/*
 * Checks the deadline rule of the negotiation time-change component, which is opened as the child
 * of bid change bill 801. A past deadline and then a future one are set.
 */
package kd.scm.src.formplugin.bidchange;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcNegotiateTimechgEditTest {

    @Test
    public void aDeadlineBeforeNowIsClearedAndALaterOneStays() {
        List<String> out = BidchangeHost.run("open src_bidchange bidchange.SrcBidChangePlugin 801", "parent",
                "open src_negotiate_timechg bidchange.SrcNegotiateTimechgEdit", "set deadline 2020-01-01",
                "show deadline", "set deadline 2099-01-01", "show");
        // A 2020 date is earlier than now, so this error appears and the next show reports
        // deadline as null.
        assertThat(out, hasItem("error: 报价截止标时间（变更后）不允许早于当前系统时间。"));
        assertThat(out, hasItem("value: deadline = null"));
        assertThat(out, hasItem("value: src_negotiate_timechg negotiatebill=src_negotiatebill#1202, deadline=2099-01-01 00:00:00"));
    }
}

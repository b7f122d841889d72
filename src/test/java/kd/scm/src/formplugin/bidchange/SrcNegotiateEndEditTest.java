/*
 * Opens the negotiation end form twice under bill 801 and expects the output to include
 * negotiation bill 1202 and a null negotiation bill.
 */
package kd.scm.src.formplugin.bidchange;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcNegotiateEndEditTest {

    @Test
    public void theLatestNegotiationBillOfTheProjectIsSetAndNoneWithoutABill() {
        List<String> out = BidchangeHost.run("open src_bidchange bidchange.SrcBidChangePlugin 801", "parent",
                "open src_negotiate_end bidchange.SrcNegotiateEndEdit", "show negotiatebill",
                "open src_negotiate_end bidchange.SrcNegotiateEndEdit", "show negotiatebill");
        // hasItem checks for the line anywhere in the output, not which of the two opens printed
        // it.
        assertThat(out, hasItem("value: negotiatebill = src_negotiatebill#1202"));
        assertThat(out, hasItem("value: negotiatebill = null"));
    }
}

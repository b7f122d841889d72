/*
 * Tests the payment plug-ins. The handling page opens from a payment only in pay statuses that
 * allow the operation, confirm needs an opinion, and a return is capped. concat builds each
 * handling script from head lines, then HANDLE, which passes entry 501, payment 1000.00 and
 * surplus 200 to the handling page opened under the bill, then tail lines.
 */
package kd.scm.src.formplugin.root;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class PaymentTest {

    private static final String[] HANDLE = {"param entryid 501", "param payamount 1000.00", "param usesurplus 200", "parent",
        "open src_paymenthandle SrcPayMenthandlePlugin"};

    @Test
    public void theHandlingPageOpensOnlyInAPayStatusThatAllowsIt() {
        // Confirm on payment 502 is refused in status A, while exempt opens the page with entry
        // 502 and amount 500.
        List<String> out = RootHost.run("open src_payment SrcPayMentPlugin 502", "op confirm", "op exempt");
        assertThat(out, hasItem("tip: 款项状态为A，不能执行该操作。"));
        assertThat(out, hasItem(containsString("showForm: src_paymenthandle {opkey=exempt, entryid=502, amount=500")));
    }

    @Test
    public void confirmNeedsAnOpinionAndRecordsTheNewStatus() {
        List<String> out = RootHost.run(concat(new String[] {"open src_payment SrcPayMentPlugin 501", "param opkey confirm"},
                "op confirm", "set cfmopinion Received", "op confirm", "store src_payment 501"));
        assertThat(out, hasItem("caption: cfmopinion=确认意见"));
        assertThat(out, hasItem("tip: 确认意见不能为空。"));
        assertThat(out, hasItem(containsString("paystatus=C,")));
        assertThat(out, hasItem(containsString("cfmopinion=Received, cfm=bos_user#1(Scorer One)")));
    }

    @Test
    public void aReturnMayNotExceedThePaymentAndTheSurplusUsed() {
        // The return cap is 1000.00 + 200 = 1200, which is also the shown default, so 1200.01 is
        // rejected.
        List<String> out = RootHost.run(concat(new String[] {"open src_payment kd.bos.form.plugin.AbstractFormPlugin 501",
            "param opkey return"}, "show returnamount", "set returnamount 1200.01", "op return"));
        assertThat(out, hasItem("value: returnamount = 1200"));
        assertThat(out, hasItem("error: 退还金额不允许大于实收金额+本次使用余额。"));
    }

    /**
     * Order is head, then HANDLE, then tail, so the payment is open before the handling page.
     */
    private static String[] concat(String[] head, String... tail) {
        List<String> lines = new java.util.ArrayList<>(java.util.Arrays.asList(head));
        lines.addAll(java.util.Arrays.asList(HANDLE));
        lines.addAll(java.util.Arrays.asList(tail));
        return lines.toArray(new String[0]);
    }
}

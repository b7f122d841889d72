/*
 * Runs the contract push-down steps in order on the ext host (validator, push-down list, then
 * close callback), and checks the integration call each callback makes and the success tip it
 * shows.
 */
package kd.scm.src.formplugin.ext;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

/** The push-down list returns to the contract: its choice and the selected rows go to the integration flow. */
public class SrcContractCloseCallBacksTest {

    @Test
    public void xkOrderGetsTheRowsTheValidatorSelectedAndNothingRunsWithoutAChoice() {
        // Rows are selected as 1 then 0; the integration call below lists their entry ids as [12,
        // 11], keeping that order, and carries the XK that the validator returns.
        List<String> out = ExtHost.run(1001, "row entryentity 1,0", "ext SrcContractToOrderValidator validate toorder",
                "ext SrcContractToOrderBotp openBotp", "ext SrcContractToOrderCloseCallBack callBack botpList {\"r\":1}");
        assertThat(out, hasItem("showForm: pbd_common_botp {sourceentity=request, sourceentityname=采购申请, targetentity=order, "
                + "targetentityname=采购订单, invisible=[replenishtype], customParams={billId=[5001], entryId=[5101, 5102]}}"));
        assertThat(out, hasItem("isc: KD_SRM_SRC_CONTRACT_TO_ORDER(XK) [{r=1}, [1001], [12, 11]]"));
        assertThat(out, hasItem("success: 下推星空采购订单成功。"));
        // With an empty choice the callback prints nothing, so the last output line is the echo of
        // the command itself.
        out = ExtHost.run(1001, "ext SrcContractToOrderCloseCallBack callBack botpList {}");
        assertEquals("> ext SrcContractToOrderCloseCallBack callBack botpList {}", out.get(out.size() - 1));
    }

    @Test
    public void easOrderAndContractReportTheAcceptedBill() {
        List<String> out = ExtHost.run(1002, "ext SrcContractToEasOrderCloseCallBack callBack botpList {\"r\":1}",
                "ext SrcContractToEasContractCloseCallBack callBack botpList {\"r\":1}");
        // No rows were selected on contract 1002, and the row list in the EAS call comes out null.
        assertThat(out, hasItem("isc: KD_SRM_SRC_CONTRACT_TO_ORDER(EAS) [{r=1}, [1002], null]"));
        assertThat(out, hasItem("success: 下推eas采购订单成功。"));
        assertThat(out, hasItem("success: 下推eas采购合同成功。"));
    }
}

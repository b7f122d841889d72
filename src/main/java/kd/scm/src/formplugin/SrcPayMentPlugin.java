/*
 * Handles six fee operations on a payment detail bill: confirm, reject, exempt, return, transfer
 * and carryover. For each, FeeManageUtils checks the pay status for that key. Only when that check
 * passes is the handling page opened with the operation key, bill data and view. All other
 * operations pass through untouched.
 */
package kd.scm.src.formplugin;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.feemanage.FeeManageUtils;

/**
 * @description : 费用收取详情插件
 */
public class SrcPayMentPlugin extends AbstractBillPlugIn {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate formOperate = (AbstractOperate) args.getSource();
        String opKey = formOperate.getOperateKey();
        switch(opKey) {
        case "confirm":
        case "reject":
        case "exempt":
        case "return":
        case "transfer":
        case "carryover":
            // When the status check fails, the method returns without cancelling the operation
            // itself.
            if (!FeeManageUtils.verifyPayStatus(opKey, this.getModel().getDataEntity(), this.getView())) {
                return;
            }
            FeeManageUtils.openPaymentHandlePage(opKey, this.getModel().getDataEntity(), this.getView());
            break;
        default:
            break;
        }
    }

}

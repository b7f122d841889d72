/*
 * After the "configquery" operation runs, opens src_bidopenconfigquery in view mode in a new main
 * tab for the project held in projectf7. Every other operation key is ignored.
 */
package kd.scm.src.formplugin.comp;

import kd.bos.bill.BillOperationStatus;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.OpenFormUtils;

public class SrcBidAssessLogPlugin extends AbstractFormPlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        switch (operateKey) {
            case "configquery":
                OpenFormUtils.openBillPage(this.getView(), "src_bidopenconfigquery", SrmCommonUtil.getPkValue(this.getModel().getDataEntity().getDynamicObject("projectf7")), BillOperationStatus.VIEW, ShowType.MainNewTabPage, null, null);
                break;
            default:
                break;
        }
    }

}

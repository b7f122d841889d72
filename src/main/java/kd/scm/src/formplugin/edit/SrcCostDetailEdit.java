/*
 * After a save, recalculates the total amount of the cost detail data and then updates the cost
 * detail values on the purchase list through the same utility; other operations do nothing.
 */
package kd.scm.src.formplugin.edit;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.util.PdsCostDetailUtils;

/**
 * 成本明细表单插件
 */
public class SrcCostDetailEdit extends AbstractFormPlugin {
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        switch (opKey) {
            // The operation result is not checked here, so both steps run after any save that
            // reaches this event.
            case "save":
                PdsCostDetailUtils.calcTotalAmount(this.getModel().getDataEntity(true));
                // 更新采购清单的成本明细数值
                PdsCostDetailUtils.updatePurlistValue(this.getView());
                break;
            default:
                break;
        }
    }
}

/*
 * Assigns a bill number just before save or submit by passing the current data entity to
 * PdsCommonUtils.setBillNo under the form's entity id. The src_demand_comp form is numbered under
 * the src_demand key instead.
 */
package kd.scm.src.formplugin.edit;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.scm.pds.common.util.PdsCommonUtils;

public class SrcCodeDulplicateEdit extends AbstractBillPlugIn {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        if (operate.getOperateKey().equals("save") || operate.getOperateKey().equals("submit")) {
            DynamicObject obj = this.getModel().getDataEntity();
            String entityKey = this.getView().getEntityId();
            // The remap makes both forms share the src_demand numbering key.
            if (entityKey.equals("src_demand_comp")) {
                entityKey = "src_demand";
            }
            PdsCommonUtils.setBillNo(entityKey, obj);
        }
    }
}

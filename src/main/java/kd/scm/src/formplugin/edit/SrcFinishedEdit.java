/*
 * Marks a bill as processed as soon as it is opened. Before binding, if billstatus is not the
 * PROCESSED value, both billstatus and bizstatus are set to that value and saved at once.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 将单据状态标识为已处理的单据插件
 *
 */
public class SrcFinishedEdit extends AbstractBillPlugIn {

    /**
     * 加载数据前事件方法
     *
     * @param e 事件对象
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setFinishedStatus();
    }

    private void setFinishedStatus() {
        DynamicObject billObj = this.getModel().getDataEntity();
        String billstatus = billObj.getString("billstatus");
        if (!billstatus.equals(ProcessStatusEnums.PROCESSED.getValue())) {
            billObj.set("billstatus", ProcessStatusEnums.PROCESSED.getValue());
            billObj.set("bizstatus", ProcessStatusEnums.PROCESSED.getValue());
            // Saving here stores the status without any user action; clearing the changed flag
            // afterwards keeps the form from treating the update as an unsaved edit.
            PdsCommonUtils.saveDynamicObjects(new DynamicObject[] {billObj});
            this.getView().getModel().setDataChanged(false);
        }
    }
}

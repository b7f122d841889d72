/*
 * After data binding, reads the bill's project reference and passes it with the view to
 * SrcAptitudeUtils.showOrHideSupplierReply, which shows or hides the supplier reply content.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.src.common.util.SrcAptitudeUtils;

public class SrcScoreTaskQueryEdit extends AbstractBillPlugIn {
    
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 判断供应商回复的可见性
        DynamicObject projectObj = this.getModel().getDataEntity().getDynamicObject(
                "project");
        SrcAptitudeUtils.showOrHideSupplierReply(this.getView(), projectObj);
    }

}

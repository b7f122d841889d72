/*
 * Runs the edit form for a demand quantity change, which is opened from a parent form holding a
 * "demand" reference. Saving is cancelled when the entry repeats a material, using the message
 * returned by SrmCommonUtil.isRepeatForEntry. The material picker is limited to records whose
 * source is the parent's demand.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;

/**
 * 需求数量变更表单插件
 */
public class SrcDemandQtyChgEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        String operateKey = ((AbstractOperate) evt.getSource()).getOperateKey();
        switch (operateKey) {
            case "save":
                // 保存时验证物料不能重复
                Map<String, Object> resultMap = SrmCommonUtil.isRepeatForEntry(
                        this.getModel().getEntryEntity("entryentity"), "material", null, null);
                // The helper reports its outcome under "succed"; false cancels the save and shows
                // its "message".
                if (!(Boolean)resultMap.get("succed")) {
                    evt.setCancel(true);
                    evt.setCancelMessage(resultMap.get("message").toString());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The listener is attached only when the form has a material control.
        BasedataEdit materialControl = this.getView().getControl("material");
        if (null != materialControl) {
            materialControl.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String propertyName = evt.getProperty().getName();
        // Reads the demand from the parent view's data; a missing demand gives id 0, and the
        // picker is then left unfiltered.
        long demandId = SrmCommonUtil.getPkValue(this.getView().getParentView().getModel().getDataEntity()
                .getDynamicObject("demand"));
        if (demandId == 0) {
            return;
        }
        switch (propertyName) {
            case "material":
                // 过滤物料
                QFilter qfilters = new QFilter("source", "=", demandId);
                evt.getCustomQFilters().add(qfilters);
                break;
            default:
                break;
        }
    }

}

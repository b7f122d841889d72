/*
 * Change-component plugin that, when bill data is reloaded, copies the bid name from the
 * src_project record referenced by the parent view's project field into this component's bidname
 * field.
 */
package kd.scm.src.formplugin.edit;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.formplugin.edit.PdsChgCompReloadDataTpl;

/**
 * 采购项目信息变更组件插件
 */
public class SrcProjectInfoChgEdit extends PdsChgCompReloadDataTpl {

    protected void reloadBillData() {

        setProjectCreator();
    }

    private void setProjectCreator() {
        IFormView parentView = this.getView().getParentView();
        // Nothing is done when the component is not hosted inside a parent view.
        if (null == parentView) {
            return;
        }

        String bidName;
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(SrmCommonUtil.getPkValue(parentView.getModel().getDataEntity().getDynamicObject("project")), "src_project");
        bidName = projectObj.getString("bidname");
        // A null bid name leaves the existing value untouched.
        if (Objects.nonNull(bidName)) {
            model.setValue("bidname", bidName);
        }
    }

}

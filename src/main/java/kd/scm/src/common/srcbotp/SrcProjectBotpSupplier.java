/*
 * When the invited-supplier page opens empty under a project pushed from a demand, copies each
 * supplier row of the demand's supplier component into a new entrysupplier row with its contact
 * and phone.
 */
package kd.scm.src.common.srcbotp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 由需求下推的项目带出需求的供应商：邀请供应商页面（entrysupplier）为空、其上级项目来自需求（srcbilltype 为 src_demand）时，
 * 需求的供应商组件（src_demandsupplier）的每一行带入为一行邀请供应商（供应商、联系人、电话）
 */
public class SrcProjectBotpSupplier implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        IFormView view = context.getView();
        IFormView parentView = view.getParentView();
        IDataModel model = view.getModel();
        // Leaving existing rows alone keeps the copy from running again over a page already filled
        // or edited.
        if (parentView == null || model.getEntryRowCount("entrysupplier") > 0) {
            return;
        }
        DynamicObject project = parentView.getModel().getDataEntity();
        // Only projects whose source bill type is src_demand take suppliers; srcbillid then holds
        // the demand's id.
        if (!"src_demand".equals(project.getString("srcbilltype"))) {
            return;
        }
        DynamicObject demandSuppliers = TemplateUtil.getComponentData(project.get("srcbillid"), "src_demandsupplier");
        if (demandSuppliers == null) {
            return;
        }
        for (DynamicObject row : demandSuppliers.getDynamicObjectCollection("entryentity")) {
            // Rows without a supplier add nothing.
            if (row.getDynamicObject("supplier") == null) {
                continue;
            }
            int index = model.createNewEntryRow("entrysupplier");
            model.setValue("supplier", row.getDynamicObject("supplier").getPkValue(), index);
            model.setValue("linkman", row.getString("linkman"), index);
            model.setValue("phone", row.getString("phone"), index);
        }
    }
}

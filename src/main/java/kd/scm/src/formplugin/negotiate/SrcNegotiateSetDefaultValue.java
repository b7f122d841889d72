/*
 * Copies the negotiation type and replenishment type from a parent negotiation bill into the
 * current form and derives the origin field from the negotiation type. Nothing is set when there
 * is no parent view or the parent is a different entity.
 */
package kd.scm.src.formplugin.negotiate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.scm.pds.common.enums.SrcNegotiatetypeEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 设置议价单默认值
 *
 */
public class SrcNegotiateSetDefaultValue implements IExtPluginHandler{

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        setDefaultValue(context);
    }

    private void setDefaultValue(ExtPluginContext context){
        DynamicObject data;
        String negotiateType;
        String replenishType;
        IFormView parentView = context.getView().getParentView();
        // Opened without a parent, or under another entity, the form keeps whatever values it
        // already has.
        if (parentView == null) {
            return;
        }
        String entityKey = parentView.getEntityId();
        if (!"src_negotiatebill".equals(entityKey)) {
            return;
        }
        data = parentView.getModel().getDataEntity();
        negotiateType = data.getString("negotiatetype");
        replenishType = data.getString("replenishtype");
        IDataModel model = context.getView().getModel();
        model.setValue("negotiatetype", negotiateType);
        model.setValue("replenishtype", replenishType);

        // Only the two offline negotiation types map to origin "2"; every other value, including
        // null, falls to "1".
        if(SrcNegotiatetypeEnums.OFFLINE_PURLIST.getValue().equals(negotiateType) || SrcNegotiatetypeEnums.OFFLINE_PACKAGE.getValue().equals(negotiateType)){
            model.setValue("origin","2"); //线下议价
        }else{
            model.setValue("origin","1"); //线上议价
        }
    }

}

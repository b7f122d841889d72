/*
 * When the sourcing type changes, sets srctype to the first pds_flowconfig of that type, default
 * flows first and then by lowest id. With no sourcing type or no matching flow, the field keeps
 * its value.
 */
package kd.scm.src.common.extplugin.project;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 项目寻源流程：采购类型（sourcetype）变化后，寻源流程取该采购类型的默认流程（pds_flowconfig，isdefault优先），没有则不设
 */
public class SrProjectSourceFlowHandler implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        IDataModel model = context.getView().getModel();
        long sourceTypeId = model.getDataEntity().getLong("sourcetype.id");
        // An id of 0 means no sourcing type is chosen, so no query is run.
        if (sourceTypeId == 0L) {
            return;
        }
        DynamicObjectCollection flows = QueryServiceHelper.query("pds_flowconfig", "id",
                new QFilter("sourcetype", "=", sourceTypeId).toArray(), "isdefault desc,id");
        if (!flows.isEmpty()) {
            DynamicObject flow = flows.get(0);
            model.setValue("srctype", flow.getLong("id"));
        }
    }
}

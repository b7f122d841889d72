/*
 * Reloads the context bill from storage, empties its bizitementity entry and saves it. A bill that
 * is not found in storage is left alone.
 */
package kd.scm.src.common.contract;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 删除合同的业务事项：清空上下文中合同（billObj）已保存的业务事项分录（bizitementity）
 */
public class SrcDeleteContractItemHandler implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        DynamicObject contract = BusinessDataServiceHelper.loadSingle(context.getBillObj().getPkValue(),
                context.getBillObj().getDataEntityType().getName());
        if (contract == null) {
            return;
        }
        // Clearing and then saving removes every saved business-item row. Other entries and header
        // fields are saved as they were loaded.
        contract.getDynamicObjectCollection("bizitementity").clear();
        SaveServiceHelper.save(new DynamicObject[] {contract});
    }
}

/*
 * Copies the business-item entry rows of the src_decision bill with the same primary key as the
 * context bill into that bill's own business-item entry, then saves the bill. Both bills are
 * reloaded from storage, so the copy starts from saved data.
 */
package kd.scm.src.common.contract;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 生成合同的业务事项：合同（billObj）取同 id 定标单（src_decision）业务事项分录（bizitementity）的各行
 */
public class SrcCreateContractItemHandler implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        Object billId = context.getBillObj().getPkValue();
        DynamicObject decision = BusinessDataServiceHelper.loadSingle(billId, "src_decision");
        // The context bill is reloaded under its own entity name, so the handler serves any entity
        // that has a bizitementity entry.
        DynamicObject contract = BusinessDataServiceHelper.loadSingle(billId, context.getBillObj().getDataEntityType().getName());
        // If either bill is missing there is nothing to copy or nowhere to put it, so nothing is
        // saved.
        if (decision == null || contract == null) {
            return;
        }
        DynamicObjectCollection items = contract.getDynamicObjectCollection("bizitementity");
        for (DynamicObject source : decision.getDynamicObjectCollection("bizitementity")) {
            DynamicObject item = items.addNew();
            // Every property of the source row is copied except id, so each new row keeps the key
            // addNew gave it. Rows are appended and existing rows stay.
            source.getDataEntityType().getProperties().keySet().stream().filter(name -> !"id".equals(name))
                    .forEach(name -> item.set(name, source.get(name)));
        }
        SaveServiceHelper.save(new DynamicObject[] {contract});
    }
}

/*
 * Blocks the push to protocol signing when any given entry row has a supplier whose bd_supplier
 * record carries the status id tested below. validate delegates the lookup to isPotentialSupplier,
 * which writes at most one message into the shared builder. A non-empty builder produces a tip
 * notification and cancels the operation through args.
 */
package kd.scm.src.formplugin.ext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.IExtendPlugin;

public class SrcContractToProtocolValidator implements IExtendPlugin {

    public void validate(IFormView srcBillView,BeforeDoOperationEventArgs args,DynamicObjectCollection rows){
        // A null view returns without cancelling.
        if (null == srcBillView){
            return;
        }
        StringBuilder sb = new StringBuilder();
        this.isPotentialSupplier(rows, sb);
        if (sb.length() > 0) {
            srcBillView.showTipNotification(sb.toString());
            args.setCancel(true);
        }
    }

    /**
     * 是否为潜在供应商
     *
     * @param rows
     * @param sb
     */
    protected void isPotentialSupplier(DynamicObjectCollection rows, StringBuilder sb) {
        // Rows are grouped by supplier id, so one query covers all suppliers and each hit maps
        // back to its rows.
        Map<Long, List<DynamicObject>> supplierIdMap = rows.stream().collect(Collectors.groupingBy(e -> e.getLong("supplier.id")));
        QFilter qfilter = new QFilter("id", "in", supplierIdMap.keySet());
        // 潜在供应商状态
        qfilter.and("supplier_status_id", "=", Long.valueOf(880835238786237440L));
        DynamicObjectCollection supRows = QueryServiceHelper.query("bd_supplier", "id", qfilter.toArray());
        if (supRows.size() == 0) {
            return;
        }
        List<DynamicObject> supList = new ArrayList<>(rows.size());
        for (DynamicObject row : supRows) {
            supList.addAll(supplierIdMap.get((row.getLong("id"))));
        }
        // Example: rows with seq 1, 2 and 3 and suppliers A, B and A, where only A matches, give
        // the seq set {1, 3}. That set is joined as "1,3" in the set's iteration order.
        Set<Integer> supSet = supList.stream().map(e -> e.getInt("seq")).collect(Collectors.toSet());
        String indexStr = supSet.stream().map(String::valueOf).collect(Collectors.joining(","));
        sb.append(String.format(ResManager.loadKDString("第%1$s行分录供应商为潜在供应商，不允许下推协议签订。",
                "SrcContractToProtocolValidator_1", "scm-src-formplugin", new Object[0]), indexStr)).append('\n');
    }


}

// Replacement of the sourcing platform module's business operation log: each entry is stored as a
// pds_bizoplog object with its values, the user and the time.
package kd.scm.pds.common.bizop;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class PdsBizOperateLogUtils {

    /** Stores the log entry (project, billid, entitykey, opkey, optype, reason ...) of the current user. */
    public static void recordBizOpLog(Map<String, Object> paramMap) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("pds_bizoplog");
        paramMap.forEach(log::set);
        log.set("operator", RequestContext.get().getCurrUserId());
        log.set("optime", TimeServiceHelper.now());
        SaveServiceHelper.save(new DynamicObject[] {log});
    }

    /**
     * Opens the form (pds_bizoplog) where the user confirms the operation and gives a reason; it
     * returns "succed" to the plug-in (action "bizoperatelog") once the entry is recorded.
     */
    public static void openOperateLog(kd.bos.form.IFormView view, String pluginName, String opType, String description,
            long billId, long projectId, String entityKey, String opKey, java.util.Set<Long> supplierIds, Map<String, Object> otherParams) {
        Map<String, Object> params = new java.util.HashMap<>();
        params.put("optype", opType);
        params.put("description", description);
        params.put("billid", billId);
        params.put("project", projectId);
        params.put("entitykey", entityKey);
        params.put("opkey", opKey);
        params.put("suppliers", new java.util.ArrayList<>(supplierIds));
        if (otherParams != null) {
            params.putAll(otherParams);
        }
        kd.scm.pds.common.util.OpenFormUtils.openDynamicPage(view, "pds_bizoplog", kd.bos.form.ShowType.Modal, params,
                new kd.bos.form.CloseCallBack(pluginName, "bizoperatelog"));
    }

    /** Lists the log entries of the bill for the operation (and supplier, where one is given). */
    public static void logQurry(kd.bos.form.IFormView view, long billId, long supplierId, String entityKey, String opKey,
            Map<String, Object> params, kd.bos.form.CloseCallBack closeCallBack) {
        kd.bos.orm.query.QFilter filter = new kd.bos.orm.query.QFilter("billid", "=", billId).and("opkey", "=", opKey);
        if (supplierId != 0) {
            filter.and("suppliers", "=", supplierId);
        }
        kd.scm.pds.common.util.OpenFormUtils.openListPage(view, "pds_bizoplog", kd.bos.form.ShowType.MainNewTabPage, params,
                filter, closeCallBack);
    }
}

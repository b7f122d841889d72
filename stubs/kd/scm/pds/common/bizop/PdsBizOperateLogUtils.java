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
}

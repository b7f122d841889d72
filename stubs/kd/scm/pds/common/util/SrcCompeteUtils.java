// Replacement of the sourcing platform module's bidding helpers.
package kd.scm.pds.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SrcCompeteUtils {

    /**
     * Whether the project has a bidding bill: "succed" true with the project as "billid", else
     * false with the "message" to show.
     */
    public static Map<String, Object> getValidProjectId(long projectId) {
        Map<String, Object> result = new HashMap<>(4);
        boolean exists = projectId > 0 && QueryServiceHelper.exists("src_competebill", new QFilter("id", "=", projectId).toArray());
        result.put("succed", exists);
        if (exists) {
            result.put("billid", projectId);
        } else {
            result.put("message", ResManager.loadKDString("该项目没有竞价单。", "SrcCompeteUtils_0", "scm-pds-common"));
        }
        return result;
    }
}

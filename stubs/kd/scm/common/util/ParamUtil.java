// Replacement of the supplier-relationship common module's parameter helper. The parameters of an
// application stand in the store as one row of entity app_parameter: {"app": APPID, KEY: VALUE ...}.
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ParamUtil {

    /** The value of the application's parameter, or null where it is not set. */
    public static Object getParamObj(String appId, String key) {
        DynamicObject params = BusinessDataServiceHelper.loadSingle("app_parameter", key, new QFilter("app", "=", appId).toArray());
        return params == null ? null : params.get(key);
    }
}

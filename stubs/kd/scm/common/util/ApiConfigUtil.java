// Replacement of the supplier-relationship common module's integration settings: whether a
// connection to another purchasing system is configured (the system named by its code), read
// from the store's scm_apiconfig objects (number, enable).
package kd.scm.common.util;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ApiConfigUtil {

    public static boolean hasXKScmConfig() {
        return hasConfig("XK");
    }

    public static boolean hasEASScmConfig() {
        return hasConfig("EAS");
    }

    public static boolean hasCQScmConfig() {
        return hasConfig("CQ");
    }

    private static boolean hasConfig(String number) {
        QFilter filter = new QFilter("number", "=", number).and("enable", "=", true);
        return QueryServiceHelper.exists("scm_apiconfig", filter.toArray());
    }
}

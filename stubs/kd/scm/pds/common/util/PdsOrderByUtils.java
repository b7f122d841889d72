// Replacement of the sourcing platform module's sort settings: the order of a list, kept as a
// setting (entity pds_orderby: number, orderby).
package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PdsOrderByUtils {

    /** The order set under the number, or null (no order) when none is set. */
    public static String getOrderByString(String number) {
        DynamicObject row = QueryServiceHelper.queryOne("pds_orderby", "orderby", new QFilter("number", "=", number).toArray());
        return row == null ? null : row.getString("orderby");
    }
}

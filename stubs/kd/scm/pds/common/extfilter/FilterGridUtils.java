// Replacement of the sourcing platform module's filter grid helpers. The condition saved on a
// filter object (a row of the entity given, by its number) is its "conditionentry": rows of
// fieldname, compare and value, all to be met.
package kd.scm.pds.common.extfilter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FilterGridUtils {

    /** {"qfilter": the saved condition (null for none)}; an empty map where no such object is stored. */
    public static Map<String, Object> getQFilter(String entityName, String number) {
        Map<String, Object> result = new HashMap<>(1);
        DynamicObject filterObj = BusinessDataServiceHelper.loadSingle(entityName, "conditionentry",
                new QFilter("number", "=", number).toArray());
        if (filterObj == null) {
            return result;
        }
        QFilter qfilter = null;
        for (DynamicObject row : filterObj.getDynamicObjectCollection("conditionentry")) {
            QFilter condition = new QFilter(row.getString("fieldname"), row.getString("compare"), row.get("value"));
            qfilter = qfilter == null ? condition : qfilter.and(condition);
        }
        result.put("qfilter", qfilter);
        return result;
    }
}

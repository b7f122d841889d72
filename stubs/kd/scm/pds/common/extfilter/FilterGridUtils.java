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
        result.put("qfilter", getCondition(filterObj.getDynamicObjectCollection("conditionentry")));
        return result;
    }

    /** The condition that the rows (fieldname, compare, value) stand for, all to be met; null for none. */
    static QFilter getCondition(kd.bos.dataentity.entity.DynamicObjectCollection rows) {
        QFilter condition = null;
        for (DynamicObject row : rows) {
            QFilter one = new QFilter(row.getString("fieldname"), row.getString("compare"), row.get("value"));
            condition = condition == null ? one : condition.and(one);
        }
        return condition;
    }

    /** The filter grid's fields are those of the bill's object (basedata, else bizobject): its number is kept in the page. */
    public static void setEntityNumber(kd.bos.form.IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity();
        DynamicObject object = bill.containsProperty("basedata") ? bill.getDynamicObject("basedata") : bill.getDynamicObject("bizobject");
        view.getPageCache().put("filtergrid.entity", object == null ? null : object.getString("number"));
    }

    /** The grid shows the condition saved with the bill: its stored condition rows. */
    public static void setCondition(kd.bos.form.IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity();
        DynamicObject saved = bill.getPkValue() == null ? null : BusinessDataServiceHelper.loadSingle(view.getEntityId(),
                "conditionentry", new QFilter("id", "=", bill.getPkValue()).toArray());
        if (saved == null) {
            return;
        }
        kd.bos.dataentity.entity.DynamicObjectCollection rows = bill.getDynamicObjectCollection("conditionentry");
        rows.clear();
        for (DynamicObject row : saved.getDynamicObjectCollection("conditionentry")) {
            DynamicObject copy = rows.addNew();
            row.getDataEntityType().getProperties().keySet().forEach(name -> copy.set(name, row.get(name)));
        }
        view.updateView("conditionentry");
    }

    /** The condition of the grid is saved with the bill: rows without a field are dropped, the rest stand as text in "condition". */
    public static void saveCondition(kd.bos.form.IFormView view) {
        kd.bos.dataentity.entity.DynamicObjectCollection rows = view.getModel().getEntryEntity("conditionentry");
        rows.removeIf(row -> row.getString("fieldname") == null || row.getString("fieldname").isEmpty());
        QFilter condition = getCondition(rows);
        view.getModel().setValue("condition", condition == null ? null : condition.toString());
    }
}

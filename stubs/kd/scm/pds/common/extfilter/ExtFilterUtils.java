// Replacement of the sourcing platform module's extension filter helpers.
package kd.scm.pds.common.extfilter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

public class ExtFilterUtils {

    /** The id of the business node of the bill entity (pds_biznode of that number), or 0. */
    public static long getBizNodeId(String entityName) {
        DynamicObject node = QueryServiceHelper.queryOne("pds_biznode", "id", new QFilter("number", "=", entityName).toArray());
        return node == null ? 0L : node.getLong("id");
    }

    /** The filter that the text field holds that value. */
    public static QFilter getStringFilter(String field, String value) {
        return new QFilter(field, "=", value);
    }

    /**
     * The filter of a number: the condition saved on its filter object (FilterGridUtils) and the
     * "qfilter" of each plug-in registered under the number, all to be met; null where none gives one.
     */
    public static QFilter getExtQFilters(String entityName, String number, IFormView view, Map<String, Object> paramMap) {
        QFilter result = (QFilter) FilterGridUtils.getQFilter(entityName, number).get("qfilter");
        ExtFilterContext context = new ExtFilterContext();
        context.setView(view);
        context.setNumber(number);
        context.setParamMap(paramMap == null ? new HashMap<>() : paramMap);
        for (IExtFilterPlugin<ExtFilterContext> plugin : ExtPluginFactory.getInstance()
                .<IExtFilterPlugin<ExtFilterContext>>getExtPluginInstancesSingle(number, null)) {
            Map<String, Object> map = plugin.getQFilter(context);
            QFilter qfilter = map == null ? null : (QFilter) map.get("qfilter");
            if (qfilter != null) {
                result = result == null ? qfilter : result.and(qfilter);
            }
        }
        return result;
    }

    /**
     * The fields that the condition of the form's filter grid (filterKey) uses, comma-separated, each
     * once: the grid's condition stands in the form's "conditionentry" (fieldname, compare, value).
     */
    public static String getMatchFields(IFormView view, String filterKey) {
        java.util.Set<String> fields = new java.util.LinkedHashSet<>();
        for (DynamicObject row : view.getModel().getEntryEntity("conditionentry")) {
            if (row.getString("fieldname") != null) {
                fields.add(row.getString("fieldname"));
            }
        }
        return String.join(",", fields);
    }
}

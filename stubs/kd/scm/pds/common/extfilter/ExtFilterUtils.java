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
        return kd.scm.pds.common.util.PdsCommonUtils.getBasedataIdByNumber("pds_biznode", entityName);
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

    /**
     * The row's type field takes the kind of the entity's field: BasedataProp for a reference,
     * EntryProp for an entry, else the kind of the values stored (TextProp, DecimalProp, ...).
     */
    public static void setPropertyType(IFormView view, String entityName, Object fieldName, String typeField, int index) {
        String type = null;
        if (entityName != null && fieldName != null && !fieldName.toString().isEmpty()) {
            String field = fieldName.toString();
            if (kd.bos.standin.Store.refEntity(entityName, field) != null) {
                type = "BasedataProp";
            } else if (kd.bos.servicehelper.MetadataServiceHelper.getDataEntityType(entityName).getProperty(field) != null
                    && kd.bos.servicehelper.MetadataServiceHelper.getDataEntityType(entityName).getProperty(field).getItemType() != null) {
                type = "EntryProp";
            } else {
                for (DynamicObject obj : kd.bos.standin.Store.all(entityName)) {
                    Object value = obj.get(field);
                    if (value != null) {
                        type = value instanceof java.math.BigDecimal || value instanceof Double ? "DecimalProp"
                                : value instanceof Boolean ? "BooleanProp" : value instanceof java.util.Date ? "DateTimeProp"
                                : value instanceof Number ? "LongProp" : "TextProp";
                        break;
                    }
                }
            }
        }
        view.getModel().setValue(typeField, type, index);
    }

    /**
     * Whether the plug-in (class name) registered under the number applies to the project of the
     * context: rows of pds_extpluginscope (number, plugin, sourcetype, srctype) may limit it to
     * source types and source flows; with none it applies everywhere, else where one row names the
     * project's source type (or none) and its flow (or none).
     */
    public static boolean isMatchSourceTypeAndSourceFlow(kd.scm.pds.common.extplugin.ExtPluginContext context,
            String pluginName, String number) {
        DynamicObject project = context.getProjectObj();
        kd.bos.dataentity.entity.DynamicObjectCollection scopes = QueryServiceHelper.query("pds_extpluginscope",
                "sourcetype.id,srctype.id", new QFilter("number", "=", number).and("plugin", "=", pluginName).toArray());
        return scopes.isEmpty() || scopes.stream().anyMatch(scope -> matches(scope, project, "sourcetype")
                && matches(scope, project, "srctype"));
    }

    private static boolean matches(DynamicObject scope, DynamicObject project, String field) {
        long id = scope.getLong(field + ".id");
        return id == 0L || project != null && id == project.getLong(field + ".id");
    }
}

// Replacement of the sourcing platform module's scheme filters: which schemes (src_scheme: indextype,
// schemetype, scoretype, isdefault) a bill may pick, and the default ones.
package kd.scm.pds.common.extfilter;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SchemeFilterUtils {

    private static final String SCHEME = "src_scheme";

    /**
     * The schemes that meet the parameters: each parameter but ismustinput is a field of the scheme
     * that must hold its value (indextypeid: the index type); a null parameter map keeps all.
     */
    public static QFilter getSchemeFilter(Map<String, Object> paramMap) {
        QFilter filter = new QFilter("id", ">", 0L);
        if (paramMap != null) {
            paramMap.forEach((key, value) -> {
                if (!"ismustinput".equals(key) && value != null) {
                    filter.and("indextypeid".equals(key) ? "indextype" : key, "=", value);
                }
            });
        }
        return filter;
    }

    /**
     * The F7 of a scheme field lists the schemes that meet the parameters and that the bill may use:
     * where scheme filters are registered under the filter key, those whose own filter the bill meets
     * (see getSchemeIds), else those whose saved condition it meets (see getConditionSchemeIds).
     */
    public static void setSchemeF7Filter(BeforeF7SelectEvent evt, DynamicObject billObj, String filterKey, Map<String, Object> paramMap) {
        QFilter filter = getSchemeFilter(paramMap);
        String schemeEntity = ((ListShowParameter) evt.getFormShowParameter()).getBillFormId() != null
                ? ((ListShowParameter) evt.getFormShowParameter()).getBillFormId()
                : kd.bos.standin.Store.refEntity(billObj.getDataEntityType().getName(), evt.getProperty().getName());
        if (schemeEntity != null) {
            filter.and("id", "in", getUsableSchemeIds(schemeEntity, billObj, filterKey, paramMap, filter));
        }
        ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters().add(filter);
    }

    /**
     * The ids of the schemes of the entity that meet the filter, default ones first, that the bill may
     * use: where scheme filters are registered under the key, those whose own filter it meets, else
     * those whose saved condition it meets.
     */
    private static java.util.List<Long> getUsableSchemeIds(String schemeEntity, DynamicObject billObj, String filterKey,
            Map<String, Object> paramMap, QFilter filter) {
        return getFilterPlugins(filterKey).isEmpty() ? getConditionSchemeIds(schemeEntity, billObj, filter)
                : getSchemeIds(schemeEntity, billObj, filterKey, paramMap, filter);
    }

    /** The scheme filters of the kind (an interface's simple name): the plug-ins registered under it. */
    private static java.util.List<IExtFilterPlugin<ExtFilterContext>> getFilterPlugins(String filterKey) {
        return kd.scm.pds.common.extplugin.ExtPluginFactory.getInstance().getExtPluginInstancesSingle(filterKey, null);
    }

    /**
     * The ids of the schemes of the entity that meet the filter, default ones first, whose own
     * filter lets the bill's project (its "project", else the bill itself) through: a scheme names
     * in "extfilter" the plug-in (its class's simple name) of those registered under the filter
     * key whose filter the project must meet; a scheme that names none applies to every bill.
     */
    private static java.util.List<Long> getSchemeIds(String schemeEntity, DynamicObject billObj, String filterKey,
            Map<String, Object> paramMap, QFilter filter) {
        DynamicObject projectObj = billObj.getDynamicObject("project") != null ? billObj.getDynamicObject("project") : billObj;
        ExtFilterContext context = new ExtFilterContext();
        context.setBillObj(billObj);
        context.setProjectObj(projectObj);
        context.setNumber(filterKey);
        context.setParamMap(paramMap == null ? new java.util.HashMap<>() : paramMap);
        java.util.List<IExtFilterPlugin<ExtFilterContext>> plugins = getFilterPlugins(filterKey);
        java.util.List<Long> ids = new java.util.ArrayList<>();
        for (DynamicObject scheme : QueryServiceHelper.query(schemeEntity, "id,extfilter", filter.toArray(), "isdefault desc,id")) {
            String name = scheme.getString("extfilter");
            boolean applies = name == null || name.isEmpty();
            for (IExtFilterPlugin<ExtFilterContext> plugin : applies ? java.util.Collections.<IExtFilterPlugin<ExtFilterContext>>emptyList()
                    : plugins) {
                if (plugin.getClass().getSimpleName().equals(name)) {
                    Map<String, Object> map = plugin.getQFilter(context);
                    QFilter projectFilter = map == null ? null : (QFilter) map.get("qfilter");
                    applies = projectFilter == null || projectFilter.test(projectObj);
                }
            }
            if (applies) {
                ids.add(scheme.getLong("id"));
            }
        }
        return ids;
    }

    /**
     * The ids of the schemes of the entity that meet the filter, default ones first, whose condition
     * the bill's project (its "project", else the bill itself) meets: the condition that the scheme's
     * form saved with it under the filter key, its "conditionentry" (see FilterGridUtils); a scheme
     * with none applies to every bill.
     */
    private static java.util.List<Long> getConditionSchemeIds(String schemeEntity, DynamicObject billObj, QFilter filter) {
        DynamicObject projectObj = billObj != null && billObj.getDynamicObject("project") != null ? billObj.getDynamicObject("project") : billObj;
        java.util.List<Long> ids = new java.util.ArrayList<>();
        for (DynamicObject scheme : kd.bos.servicehelper.BusinessDataServiceHelper.load(schemeEntity, "id,conditionentry",
                filter.toArray(), "isdefault desc,id")) {
            QFilter condition = FilterGridUtils.getCondition(scheme.getDynamicObjectCollection("conditionentry"));
            if (condition == null || projectObj != null && condition.test(projectObj)) {
                ids.add(scheme.getLong("id"));
            }
        }
        return ids;
    }

    /**
     * The id of the first scheme (default ones first) that meets the parameters and that the bill may
     * use, the entity being the key of its scheme filters (see setSchemeDefaultValue); 0 for none.
     */
    public static long getFirstSchemeId(DynamicObject billObj, String entityId, Map<String, Object> paramMap) {
        java.util.List<Long> ids = getUsableSchemeIds(SCHEME, billObj, entityId, paramMap, getSchemeFilter(paramMap));
        return ids.isEmpty() ? 0L : ids.get(0);
    }

    /** The scheme of the row becomes the first scheme that meets the parameters, or none. */
    public static void autoSetScheme(IFormView view, int index, Map<String, Object> paramMap, IDataModel model) {
        long schemeId = getFirstSchemeId(view.getModel().getDataEntity(), view.getEntityId(), paramMap);
        model.setValue("scheme", schemeId == 0L ? null : schemeId, index);
    }

    /** The scheme of the row becomes the first scheme of the row's index type. */
    public static void autoSetScheme(IFormView view, IDataModel model, int index) {
        DynamicObject indexType = model.getEntryRowEntity("entryentity", index).getDynamicObject("indextype");
        if (indexType == null) {
            return;
        }
        long schemeId = getFirstSchemeId(view.getModel().getDataEntity(), view.getEntityId(),
                java.util.Collections.singletonMap("indextypeid", indexType.getPkValue()));
        if (schemeId != 0L) {
            model.setValue("scheme", schemeId, index);
        }
    }

    /**
     * The field takes the first default scheme (isdefault) of the field's entity (else of the entity
     * that the key names) that meets the parameters and that the bill may use: where scheme filters
     * are registered under the key, one whose own filter the bill meets, else one whose saved
     * condition it meets.
     */
    public static void setSchemeDefaultValue(IFormView view, DynamicObject billObj, String schemeEntity, String field,
            Map<String, Object> paramMap) {
        String refEntity = kd.bos.standin.Store.refEntity(view.getEntityId(), field);
        QFilter defaults = getSchemeFilter(paramMap).and("isdefault", "=", Boolean.TRUE);
        // where the key names a kind of scheme filter, the first default scheme whose filter the bill meets
        java.util.List<Long> ids = refEntity != null ? getUsableSchemeIds(refEntity, billObj, schemeEntity, paramMap, defaults)
                : getConditionSchemeIds(schemeEntity, billObj, defaults);
        if (!ids.isEmpty()) {
            view.getModel().setValue(field, ids.get(0));
        }
    }

    /**
     * The ids of the bill templates (pds_template) that the filters registered under the context's
     * number let through, all of them applied; null where none is registered (no limit).
     */
    public static java.util.List<Long> getAllSchemeIds(ExtFilterContext context) {
        java.util.List<IExtFilterPlugin<ExtFilterContext>> plugins = getFilterPlugins(context.getNumber());
        if (plugins.isEmpty()) {
            return null;
        }
        QFilter filter = new QFilter("id", ">", 0L);
        for (IExtFilterPlugin<ExtFilterContext> plugin : plugins) {
            Map<String, Object> map = plugin.getQFilter(context);
            if (map != null && map.get("qfilter") != null) {
                filter.and((QFilter) map.get("qfilter"));
            }
        }
        java.util.List<Long> ids = new java.util.ArrayList<>();
        QueryServiceHelper.query("pds_template", "id", filter.toArray()).forEach(row -> ids.add(row.getLong("id")));
        return ids;
    }

    /**
     * The purchase lists (src_purlist) of the project that the scheme of that number lets through:
     * the condition saved on the extension filter (pds_extfilter) and its registered filters.
     */
    public static java.util.List<Long> getAllSchemeIds(DynamicObject projectObj, String number, Map<String, Object> paramMap) {
        QFilter filter = new QFilter("project", "=", projectObj == null ? 0L : projectObj.getLong("id"));
        QFilter schemeFilter = ExtFilterUtils.getExtQFilters("pds_extfilter", number, null, paramMap);
        if (schemeFilter != null) {
            filter.and(schemeFilter);
        }
        java.util.List<Long> ids = new java.util.ArrayList<>();
        QueryServiceHelper.query("src_purlist", "id", filter.toArray()).forEach(row -> ids.add(row.getLong("id")));
        return ids;
    }
}

// Replacement of the sourcing platform module's scheme filters: which schemes (src_scheme: indextype,
// schemetype, scoretype, isdefault) a bill may pick, and the default ones.
package kd.scm.pds.common.extfilter;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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

    /** The F7 of a scheme field lists the schemes that meet the parameters. */
    public static void setSchemeF7Filter(BeforeF7SelectEvent evt, DynamicObject billObj, String filterKey, Map<String, Object> paramMap) {
        ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters().add(getSchemeFilter(paramMap));
    }

    /** The id of the first scheme (default ones first) that meets the parameters, 0 for none. */
    public static long getFirstSchemeId(DynamicObject billObj, String entityId, Map<String, Object> paramMap) {
        DynamicObjectCollection rows = QueryServiceHelper.query(SCHEME, "id", getSchemeFilter(paramMap).toArray(), "isdefault desc,id");
        return rows.isEmpty() ? 0L : rows.get(0).getLong("id");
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
        long schemeId = getFirstSchemeId(null, view.getEntityId(), java.util.Collections.singletonMap("indextypeid", indexType.getPkValue()));
        if (schemeId != 0L) {
            model.setValue("scheme", schemeId, index);
        }
    }

    /** The field takes the default scheme of the entity given (isdefault) that meets the parameters, if any. */
    public static void setSchemeDefaultValue(IFormView view, DynamicObject billObj, String schemeEntity, String field,
            Map<String, Object> paramMap) {
        DynamicObjectCollection rows = QueryServiceHelper.query(schemeEntity, "id",
                getSchemeFilter(paramMap).and("isdefault", "=", Boolean.TRUE).toArray(), "id");
        if (!rows.isEmpty()) {
            view.getModel().setValue(field, rows.get(0).getLong("id"));
        }
    }
}

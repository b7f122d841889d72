/*
 * Opens a modal list for picking the scoring standard of the current score row. The chosen result
 * comes back to the plugin's close callback under the list's form id, and the page cache keeps
 * which field was clicked under that same id.
 */
package kd.scm.src.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * 评分取值
 */
public class SrcScoreUtil {

    /**
     * 打开当前评分行可选的评分标准：行有评分方案时选方案的评分细则（src_schemerulef7），否则选指标的评分项（src_indexentryf7）。
     * 选择结果以列表标识回调插件，点击的字段记在页面缓存中（键为列表标识）。
     */
    public static void openSchemeRuleF7(IFormView view, String pluginName, String key) {
        int index = view.getModel().getEntryCurrentRowIndex("score_entry");
        DynamicObject row = index < 0 ? null : view.getModel().getEntryRowEntity("score_entry", index);
        // With no current row (index -1), both ids are 0, so the filter asks for index 0. index.id
        // is preferred, and the plain indexid field is read only when it is empty.
        long indexId = row == null ? 0L : row.getLong("index.id") > 0 ? row.getLong("index.id") : row.getLong("indexid");
        long schemeId = row == null ? 0L : row.getLong("scheme.id");
        String formId = schemeId > 0 ? "src_schemerulef7" : "src_indexentryf7";
        QFilter filter = new QFilter("index", "=", indexId);
        // With a scheme, the list is narrowed to that scheme's rules for the index.
        if (schemeId > 0) {
            filter.and("scheme", "=", schemeId);
        }
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.setShowType(ShowType.Modal);
        parameter.getListFilterParameter().setFilter(filter);
        // The callback action id equals formId, the same key under which the page cache stores the
        // clicked field.
        parameter.setCloseCallBack(new CloseCallBack(pluginName, formId));
        // The field is cached before the form opens, so the callback can already read it.
        view.getPageCache().put(formId, key);
        view.showForm(parameter);
    }
}

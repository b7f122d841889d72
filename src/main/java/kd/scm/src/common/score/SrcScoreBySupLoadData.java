/*
 * Fills the by-supplier score page from its parent page. For each distinct package/index pair in
 * the parent's score_entry, taken in first-seen order, it creates one row holding the package, the
 * index, the index id, the index rule and the group key. It returns at once when there is no
 * parent view or when the page already has score rows, so loading again never duplicates rows.
 */
package kd.scm.src.common.score;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 按供应商评分（ISrcScoreBySupLoadData）：新页面按父页面评分分录的“标包_指标”分组，每组一行
 */
public class SrcScoreBySupLoadData implements IExtPluginHandler {

    @Override
    public void process(ExtPluginContext context) {
        IFormView view = context.getView();
        IFormView parentView = view.getParentView();
        IDataModel model = view.getModel();
        if (parentView == null || model.getEntryRowCount("score_entry") > 0) {
            return;
        }
        Set<String> groupKeys = new LinkedHashSet<>();
        // Rows are created between beginInit and endInit, so endInit must still run after the
        // loop.
        model.beginInit();
        for (DynamicObject row : parentView.getModel().getEntryEntity("score_entry")) {
            // For example, package 11 and index 22 give "11_22". Parent rows for several suppliers
            // under that pair collapse into this single row.
            String groupKey = row.getLong("package.id") + "_" + row.getLong("index.id");
            if (!groupKeys.add(groupKey)) {
                continue;
            }
            int index = model.createNewEntryRow("score_entry");
            model.setValue("package", row.getDynamicObject("package"), index);
            model.setValue("index", row.getDynamicObject("index"), index);
            model.setValue("indexid", row.getLong("index.id"), index);
            model.setValue("groupkey", groupKey, index);
            model.setValue("indexrule", row.getString("index.indexrule"), index);
        }
        model.endInit();
    }
}

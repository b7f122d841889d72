/*
 * Fills the by-supplier score grid when it opens: for each index row of score_entry and each
 * supplier column, the parent page's score row for that index and supplier supplies the text value
 * and the fitted flag. Cells with no parent score row are locked, and the fitted checkbox is
 * locked for indexes that are not fitted-type. All writes run between beginInit and endInit.
 */
package kd.scm.src.common.score;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.src.common.util.SrcScoreBySupUtil;

/**
 * 按供应商评分（ISrcScoreInitSupData）：各供应商列取父页面该供应商该指标的评分及是否符合；
 * 父页面无该供应商评分行的单元格锁定，非符合项指标的“是否符合”锁定
 */
public class SrcScoreInitSupData implements IExtPluginHandler {

    @Override
    public void process(ExtPluginContext context) {
        IFormView view = context.getView();
        IDataModel model = view.getModel();
        // Parent score rows keyed by the same group key that the loop builds from an index row and
        // a supplier key.
        Map<String, DynamicObject> parentRows = SrcScoreBySupUtil.getParentEntryMap(view.getParentView());
        Set<String> supKeys = SrcScoreBySupUtil.getSupKeys(view);
        model.beginInit();
        for (int index = 0; index < model.getEntryRowCount("score_entry"); index++) {
            DynamicObject row = model.getEntryRowEntity("score_entry", index);
            for (String supKey : supKeys) {
                String checkKey = SrcScoreBySupUtil.getCheckBoxKey(supKey);
                String textKey = SrcScoreBySupUtil.getTextKey(supKey);
                DynamicObject parentRow = parentRows.get(SrcScoreBySupUtil.getRowGroupKey(row, supKey));
                // The parent has no score row for this index and supplier, so both cells stay
                // empty and are locked.
                if (parentRow == null) {
                    view.setEnable(Boolean.FALSE, index, checkKey, textKey);
                    continue;
                }
                model.setValue(textKey, parentRow.getString("value"), index);
                model.setValue(checkKey, parentRow.getBoolean("isfitted"), index);
                // The value is still copied, but only fitted-type indexes let the user change the
                // checkbox.
                if (!row.getBoolean("index.isfitted")) {
                    view.setEnable(Boolean.FALSE, index, checkKey);
                }
            }
        }
        model.endInit();
    }
}

/*
 * After a successful confirm operation, copies each supplier's score from the by-supplier page
 * back to the matching parent score rows. It then refreshes the parent grid, reports how many
 * scores were written and closes the page. Parent rows are looked up in a map by a group key that
 * SrcScoreBySupUtil builds from the page row and the supplier key. Each supplier has a text field
 * holding the score and a check box holding "is fitted".
 */
package kd.scm.src.common.score;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.src.common.util.SrcScoreBySupUtil;

/**
 * 按供应商评分（ISrcScoreBySupOpHandle）：确认后把各供应商的评分及是否符合写回父页面对应评分行并关闭
 */
public class SrcScoreBySupOpHandle implements IExtPluginHandler {

    @Override
    public void process(ExtPluginContext context) {
        IFormView view = context.getView();
        IFormView parentView = view.getParentView();
        // Any other operation, a failed confirm, or a page without a parent leaves both pages
        // unchanged.
        if (!"confirm".equals(context.getAfterDoOperationEventArgs().getOperateKey()) || parentView == null
                || !context.getAfterDoOperationEventArgs().getOperationResult().isSuccess()) {
            return;
        }
        Map<String, DynamicObject> parentRows = SrcScoreBySupUtil.getParentEntryMap(parentView);
        Set<String> supKeys = SrcScoreBySupUtil.getSupKeys(view);
        int count = 0;
        for (DynamicObject row : view.getModel().getEntryEntity("score_entry")) {
            for (String supKey : supKeys) {
                DynamicObject parentRow = parentRows.get(SrcScoreBySupUtil.getRowGroupKey(row, supKey));
                String value = row.getString(SrcScoreBySupUtil.getTextKey(supKey));
                // Suppliers with no matching parent row or with a blank score are skipped, so an
                // empty cell never overwrites an existing parent value.
                if (parentRow == null || value == null || value.trim().isEmpty()) {
                    continue;
                }
                parentRow.set("value", value);
                parentRow.set("isfitted", row.getBoolean(SrcScoreBySupUtil.getCheckBoxKey(supKey)));
                // Marks the parent row as scored with the string "1".
                parentRow.set("scorerscored", "1");
                count++;
            }
        }
        parentView.updateView("score_entry");
        // The parent's pending view actions are sent with this page's response before it closes.
        view.sendFormAction(parentView);
        view.showSuccessNotification(String.format(ResManager.loadKDString("已回写%s项评分。", "SrcScoreBySupOpHandle_0",
                "scm-src-common"), count));
        view.close();
    }
}

/*
 * Checks a change to a per-supplier field on the by-supplier score page. Field names are split at
 * "_", and only two-part names are handled. When the field is a supplier's check box, the score
 * text becomes the index's standard score if checked and "0" if unchecked. For the score text, a
 * blank value is accepted. A value that is not a number, or that lies outside 0 to index.score
 * inclusive, shows an error, is cleared, and leaves verify not set.
 */
package kd.scm.src.common.score;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.src.common.util.SrcScoreBySupUtil;

/**
 * 按供应商评分（ISrcScoreBySupProChange）：供应商的评分须为0至指标标准分值之间的数字，否则提示并清空；
 * 勾选“是否符合”得标准分值，取消得0分
 */
public class SrcScoreBySupProChange implements IExtPluginHandler {

    @Override
    public void process(ExtPluginContext context) {
        IFormView view = context.getView();
        IDataModel model = view.getModel();
        String key = context.getPropertyChangeArgs().getProperty().getName();
        // Only the first entry of the change set is examined.
        ChangeData change = context.getPropertyChangeArgs().getChangeSet()[0];
        int index = change.getRowIndex();
        String[] parts = key.split("_");
        // Names with no underscore or with more than one are ignored, and so are changes with a
        // negative row index. parts[1] is the supplier key.
        if (parts.length != 2 || index < 0) {
            return;
        }
        DynamicObject row = model.getEntryRowEntity("score_entry", index);
        BigDecimal maxScore = row.getBigDecimal("index.score");
        if (key.equals(SrcScoreBySupUtil.getCheckBoxKey(parts[1]))) {
            boolean fitted = Boolean.TRUE.equals(change.getNewValue());
            // For example, a standard score of 10 gives "10" when checked. toPlainString keeps the
            // text free of exponent notation.
            model.setValue(SrcScoreBySupUtil.getTextKey(parts[1]), fitted ? maxScore.toPlainString() : "0", index);
            context.setVerifyOk(true);
            return;
        }
        Object value = change.getNewValue();
        if (value == null || String.valueOf(value).trim().isEmpty()) {
            context.setVerifyOk(true);
            return;
        }
        // With a standard score of 10, "0" and "10" pass, while "-1" and "10.5" fail. Text such as
        // "abc" is rejected by isNumberValue before any BigDecimal is built from it.
        if (!SrcScoreHelper.isNumberValue(String.valueOf(value)) || new BigDecimal(String.valueOf(value).trim()).signum() < 0
                || new BigDecimal(String.valueOf(value).trim()).compareTo(maxScore) > 0) {
            view.showErrorNotification(String.format(ResManager.loadKDString("评分须为0至%s之间的数字。", "SrcScoreBySupProChange_0",
                    "scm-src-common"), maxScore.toPlainString()));
            model.setValue(key, null, index);
            return;
        }
        context.setVerifyOk(true);
    }
}

/*
 * Rejects a score typed into a scoring row when offline scoring is active and the score is above
 * the row's score-task index score. validate is the entry point and delegates to verifyLargeRatio.
 * verifyLargeRatio gets the limit from the changed row's scoretask and gets the offline decision
 * from the SrcBidassessTecsumOfflineValidator extension plugin. An over-limit score produces a
 * message and is then cleared.
 */
package kd.scm.src.formplugin.compext;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 评分时, 得分必须0-指标总分或提示
 *
 */
public class SrcBidassessTecsumScoreValidator implements IExtendPlugin {
    private static final long serialVersionUID = 1L;

    public void validate(IFormView view, PropertyChangedArgs evt) {
        verifyLargeRatio(view, evt);
    }

    protected void verifyLargeRatio(IFormView view, PropertyChangedArgs evt) {
        // The change set is taken to hold the edited cell at index 0, and its new value is cast to
        // BigDecimal.
        Object newObj = evt.getChangeSet()[0].getNewValue();
        if (null == evt.getChangeSet()[0].getNewValue() || ((BigDecimal) newObj).compareTo(BigDecimal.ZERO) <= 0) {
            return;// 得分为空或者不大于0不检测
        }

        // Positive scores reach the offline check, and only in offline scoring mode is the limit
        // enforced.
        if (!isOfflineScore(view)) {
            return;
        }

        Object newValueObj = PdsCommonUtils.getPropertyChangedNewValue(evt);
        BigDecimal inputScore = newValueObj == null ? BigDecimal.ZERO : (BigDecimal) newValueObj;
        // When the row has no scoretask, the limit is zero, so any positive score is rejected.
        BigDecimal maxIndexscore = getMaxIndexscore(evt);
        if (inputScore.compareTo(maxIndexscore) > 0) {
            // Both numbers are shown to two decimals with HALF_DOWN, so an exact half rounds down:
            // 80.125 is shown as 80.12. For example, input 85 against index score 80 shows 85.00
            // and 80.00.
            view.showMessage(String.format(
                    ResManager.loadKDString("得分(%1$S)不能超过指标分值/占比(%2$S)，请重新录入。",
                            "SrcBidassessTecsumScoreValidator_0", "scm-src-formplugin", new Object[0])
                    , inputScore.setScale(2, RoundingMode.HALF_DOWN),
                    maxIndexscore.setScale(2, RoundingMode.HALF_DOWN)));
            // The cell is reset on the same row index. If this raises another change, the null
            // check at the top returns before any further validation.
            view.getModel().setValue(evt.getProperty().getName(), null, evt.getChangeSet()[0].getRowIndex());
        }
    }

    private BigDecimal getMaxIndexscore(PropertyChangedArgs evt) {
        Object obj = PdsCommonUtils.getPropertyChangedRowObject(evt, "scoretask");
        if (null == obj) {
            return BigDecimal.ZERO;
        }
        return ((DynamicObject) obj).getBigDecimal("indexscore");
    }

    /**
     * The offline validator is looked up by its simple class name as a single extension plugin
     * instance, and it makes the offline-scoring decision.
     */
    private boolean isOfflineScore(IFormView view) {
        SrcBidassessTecsumOfflineValidator validator = (SrcBidassessTecsumOfflineValidator) ExtPluginFactory
                .getInstance().getExtPluginInstanceSingle(SrcBidassessTecsumOfflineValidator.class.getSimpleName(),
                        null);
        return validator.isOfflineScore(view);
    }
}

/*
 * Checks a changed score against the header ratio of the same category, and clears the score with
 * a message when it is higher. Null, zero or negative values are skipped, and so is every check
 * when all four ratios are zero.
 */
package kd.scm.src.formplugin.compext;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 【得分】字段不能大于对应的【占比】字段；占比均为0时不校验
 *
 */
public class SrcBidassessRatioValidator implements IExtendPlugin {

    private static final long serialVersionUID = 1L;


    // 得分与对应占比比较校验
    public void verifyLargeRatio(IFormView view, PropertyChangedArgs evt) {
        Object newObj = evt.getChangeSet()[0].getNewValue();
        // The new value is cast to BigDecimal, so this must be bound only to decimal score fields.
        if (null == evt.getChangeSet()[0].getNewValue() || ((BigDecimal) newObj).compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }
        if (isNeedVerify(view.getModel().getDataEntity())) {
            // The ratio field comes from the first three characters of the changed property, so a
            // property "tecscore" maps to "ratio_tec". Property names must start with tec, biz,
            // oth or syn to match the four ratio fields.
            String fieldName = "ratio_" + evt.getProperty().getName().substring(0, 3);
            BigDecimal ratioValue = view.getModel().getDataEntity().getBigDecimal(fieldName);
            Object newValueObj = PdsCommonUtils.getPropertyChangedNewValue(evt);
            BigDecimal newValue = (newValueObj == null) ? BigDecimal.ZERO : (BigDecimal) newValueObj;

            // Example: a score of 35 against a ratio of 30 fails. Both numbers are shown with two
            // decimals rounded half down, so a ratio of 30.125 displays as 30.12.
            if (newValue.compareTo(ratioValue) > 0) {
                view.showMessage(
                        String.format(
                                ResManager.loadKDString("得分(%1$S)不能超过占比(%2$S)，请重新录入。", "SrcBidassessRatioValidator_0",
                                        "scm-src-formplugin", new Object[0]),
                                newValue.setScale(2, RoundingMode.HALF_DOWN), ratioValue.setScale(2, RoundingMode.HALF_DOWN)));
                // Writing null back to the same property and row discards the rejected score.
                view.getModel().setValue(evt.getProperty().getName(), null, evt.getChangeSet()[0].getRowIndex());
            }
        }
    }

    private boolean isNeedVerify(DynamicObject billObj) {
        BigDecimal ratio_tec = billObj.getBigDecimal("ratio_tec");
        BigDecimal ratio_biz = billObj.getBigDecimal("ratio_biz");
        BigDecimal ratio_oth = billObj.getBigDecimal("ratio_oth");
        BigDecimal ratio_syn = billObj.getBigDecimal("ratio_syn");
        // Example: ratios 0, 0, 0 and 0 sum to zero, so no score is checked. Any nonzero sum turns
        // the check on for all four categories.
        if (ratio_tec.add(ratio_biz).add(ratio_oth).add(ratio_syn).compareTo(BigDecimal.ZERO) == 0) {
            return false;
        }
        return true;
    }
}

package kd.scm.src.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 定标公共方法
 */
public class SrcDecisionUtil {

    /**
     * Shares the amount of the winning supplier's row out to its signing rows: each signing row's
     * field gets the amount times its signing rate (percent), e.g. 1000 at 40 gives 400.
     */
    public static void setSubEntryEntityAmount(IDataModel model, int index, DynamicObject entryRow, BigDecimal amount,
            String field) {
        DynamicObjectCollection signRows = entryRow.getDynamicObjectCollection("subentryentity");
        model.setEntryCurrentRowIndex("entryentity", index);
        for (int j = 0; j < signRows.size(); j++) {
            BigDecimal rate = signRows.get(j).getBigDecimal("signrate");
            BigDecimal value = amount == null ? null
                    : amount.multiply(rate).divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP);
            model.setValue(field, value, j);
        }
    }

    /** The quote sums (sumtaxamount) of the rows of the decision that holds the view are cleared. */
    public static void clearSumTaxAmount(kd.bos.form.IFormView view) {
        IDataModel model = view.getParentView().getModel();
        DynamicObjectCollection rows = model.getEntryEntity("entryentity");
        for (int i = 0; i < rows.size(); i++) {
            model.setValue("sumtaxamount", null, i);
        }
    }

    /**
     * Whether the decision is confirmed (audited, billstatus C): the decision itself, or, fromStore, the stored
     * decision (src_decision) of the component's bill (parentid).
     */
    public static boolean isDecisionConfirm(DynamicObject obj, boolean fromStore) {
        DynamicObject decision = fromStore ? kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(obj.getLong("parentid"), "src_decision") : obj;
        return decision != null && "C".equals(decision.getString("billstatus"));
    }
}

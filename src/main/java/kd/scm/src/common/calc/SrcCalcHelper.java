/*
 * Makes calculation contexts and computes the local-currency prices and amounts of their rows.
 */
package kd.scm.src.common.calc;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 计算入口：上下文与各项计算
 */
public class SrcCalcHelper {

    /** A context for a calculation on the bill of that entity and project (rows are set by the caller). */
    public static SrcCalcContext createContext(String entityId, long projectId, SrcGlobalCalcContext globalContext,
            boolean isSimulate) {
        // The context starts with no rows; the caller must set them before any calculation has
        // effect.
        return new SrcCalcContext();
    }

    public static SrcCalcHelper getCalcLocalAmountInstance() {
        return new SrcCalcHelper();
    }

    /**
     * 本币计算：每行的本币单价、含税单价、金额、含税金额 = 原币值 × 汇率（未填汇率按 1）；金额保留两位小数
     */
    public void calcLocalPriceAndAmount(SrcCalcContext context) {
        for (DynamicObject row : context.getPurlistObjs()) {
            // A zero rate counts as 1. Example: price 10.5 and amount 1234.567 at rate 7.1 give
            // locprice 74.55 and locamount 8765.43, which is 8765.4257 rounded half up.
            BigDecimal exrate = row.getBigDecimal("exrate").signum() == 0 ? BigDecimal.ONE : row.getBigDecimal("exrate");
            // Prices keep the full scale of the product; only the amounts are rounded to two
            // places.
            row.set("locprice", row.getBigDecimal("price").multiply(exrate));
            row.set("loctaxprice", row.getBigDecimal("taxprice").multiply(exrate));
            row.set("locamount", row.getBigDecimal("amount").multiply(exrate).setScale(2, RoundingMode.HALF_UP));
            row.set("loctaxamount", row.getBigDecimal("taxamount").multiply(exrate).setScale(2, RoundingMode.HALF_UP));
        }
    }
}

// Replacement of the supplier-relationship common module's helpers: unit conversion of quantities.
package kd.scm.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CommonUtil {

    /**
     * The quantity in the unit given, converted to the destination unit: the same unit keeps it;
     * else a conversion of the units (bd_measureunitconv: srcmuid, desmuid, numerator,
     * denominator), either way round, scales it; without one, or without units, it stays as it is.
     */
    public static BigDecimal getDesQtyConv(DynamicObject material, DynamicObject unit, BigDecimal qty, DynamicObject desUnit) {
        if (qty == null || unit == null || desUnit == null || unit.getPkValue().equals(desUnit.getPkValue())) {
            return qty;
        }
        DynamicObject conv = QueryServiceHelper.queryOne("bd_measureunitconv", "numerator,denominator",
                new QFilter("srcmuid", "=", unit.getPkValue()).and("desmuid", "=", desUnit.getPkValue()).toArray());
        if (conv != null) {
            return qty.multiply(conv.getBigDecimal("numerator")).divide(conv.getBigDecimal("denominator"), 10, RoundingMode.HALF_UP).stripTrailingZeros();
        }
        conv = QueryServiceHelper.queryOne("bd_measureunitconv", "numerator,denominator",
                new QFilter("srcmuid", "=", desUnit.getPkValue()).and("desmuid", "=", unit.getPkValue()).toArray());
        if (conv != null) {
            return qty.multiply(conv.getBigDecimal("denominator")).divide(conv.getBigDecimal("numerator"), 10, RoundingMode.HALF_UP).stripTrailingZeros();
        }
        return qty;
    }
}

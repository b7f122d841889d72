// Replacement of the maker's calculation on a bill's data: amounts of each row from its quantity and
// prices, and the bill's totals.
package kd.scm.common.util.cal;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.util.SrcCalImpl;

public class Cal4DynamicObj {

    /** Each row of the entry gets its prices and amounts as after a change of its quantity; the bill's sumamount and sumtaxamount are their sums. */
    public static void calByQty(DynamicObject bill, String entryKey) {
        BigDecimal sumAmount = BigDecimal.ZERO;
        BigDecimal sumTaxAmount = BigDecimal.ZERO;
        for (DynamicObject row : bill.getDynamicObjectCollection(entryKey)) {
            SrcCalImpl.calculate(row, "qty").forEach(row::set);
            sumAmount = sumAmount.add(row.getBigDecimal("amount"));
            sumTaxAmount = sumTaxAmount.add(row.getBigDecimal("taxamount"));
        }
        bill.set("sumamount", sumAmount);
        bill.set("sumtaxamount", sumTaxAmount);
    }
}

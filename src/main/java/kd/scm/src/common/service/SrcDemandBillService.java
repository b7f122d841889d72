package kd.scm.src.common.service;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.util.SrcCalImpl;

/**
 * 需求单服务：按数量计算分录金额并汇总到表头
 */
public class SrcDemandBillService {

    /**
     * Each entry row's prices and amounts follow its quantity; the header's sumamount and
     * sumtaxamount are the sums of the rows.
     */
    public void calByQty(List<DynamicObject> demands) {
        for (DynamicObject demand : demands) {
            BigDecimal sumAmount = BigDecimal.ZERO;
            BigDecimal sumTaxAmount = BigDecimal.ZERO;
            for (DynamicObject row : demand.getDynamicObjectCollection("entryentity")) {
                SrcCalImpl.calculate(row, "qty").forEach(row::set);
                sumAmount = sumAmount.add(row.getBigDecimal("amount"));
                sumTaxAmount = sumTaxAmount.add(row.getBigDecimal("taxamount"));
            }
            demand.set("sumamount", sumAmount);
            demand.set("sumtaxamount", sumTaxAmount);
        }
    }
}

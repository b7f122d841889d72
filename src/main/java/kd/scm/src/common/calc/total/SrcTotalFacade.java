/*
 * Sets a bill's total untaxed and taxed amounts from the winning-supplier rows of its supplier
 * component. It first uses the component held in the shared calculation context, so after the
 * ratio step in the same context it works on those in-memory rows instead of reloading them. Only
 * the bill's id and its two sum fields are loaded.
 */
package kd.scm.src.common.calc.total;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.calc.SrcGlobalCalcContext;
import kd.scm.src.common.calc.ratio.SrcRatioFacade;

/**
 * 汇总金额计算：单据的中标总金额
 */
public class SrcTotalFacade {

    private static final SrcTotalFacade INSTANCE = new SrcTotalFacade();

    public static SrcTotalFacade getInstance() {
        return INSTANCE;
    }

    /**
     * The bill's sumamount and sumtaxamount become the sums of its winning suppliers' amounts
     * (the supplier component the context holds, else the stored one). Unless only simulated, the
     * bill is saved.
     */
    public void calculate(String entityId, long billId, SrcGlobalCalcContext context, boolean isSimulate) {
        DynamicObject comp = context.getBill(SrcRatioFacade.SUPPLIER_COMP);
        if (comp == null) {
            // Falls back to the stored component when no earlier step put one in the context.
            comp = TemplateUtil.getComponentData(billId, SrcRatioFacade.SUPPLIER_COMP);
        }
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(entityId, "id,sumamount,sumtaxamount", new QFilter("id", "=", billId).toArray());
        // A missing component or bill leaves the totals unchanged.
        if (comp == null || bill == null) {
            return;
        }
        BigDecimal sumAmount = BigDecimal.ZERO;
        BigDecimal sumTaxAmount = BigDecimal.ZERO;
        // Example: rows of 100.00 and 250.50 give a sumamount of 350.50; with no rows, both sums
        // are 0.
        for (DynamicObject row : comp.getDynamicObjectCollection("entryentity")) {
            sumAmount = sumAmount.add(row.getBigDecimal("amount"));
            sumTaxAmount = sumTaxAmount.add(row.getBigDecimal("taxamount"));
        }
        bill.set("sumamount", sumAmount);
        bill.set("sumtaxamount", sumTaxAmount);
        // In a simulation the sums are set only on this locally loaded bill, which is not saved
        // and not put into the context.
        if (!isSimulate) {
            SaveServiceHelper.save(new DynamicObject[] {bill});
        }
    }
}

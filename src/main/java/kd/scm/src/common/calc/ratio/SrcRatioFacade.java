package kd.scm.src.common.calc.ratio;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.calc.SrcGlobalCalcContext;

/**
 * 分配比例计算：按中标金额计算各中标供应商的占比
 */
public class SrcRatioFacade {

    /** 中标供应商组件 */
    public static final String SUPPLIER_COMP = "src_decisionsumsup";

    private static final SrcRatioFacade INSTANCE = new SrcRatioFacade();

    public static SrcRatioFacade getInstance() {
        return INSTANCE;
    }

    /**
     * Each winning supplier row of the bill's supplier component gets its share of the untaxed
     * (orderratio) and taxed (orderratio1) amounts, in percent. Unless only simulated, the
     * component is saved; it is kept in the context for the other calculations.
     */
    public void calculate(String entityId, long billId, SrcGlobalCalcContext context, boolean isSimulate) {
        DynamicObject comp = TemplateUtil.getComponentData(billId, SUPPLIER_COMP);
        if (comp == null) {
            return;
        }
        DynamicObjectCollection rows = comp.getDynamicObjectCollection("entryentity");
        setRatio(rows, "amount", "orderratio");
        setRatio(rows, "taxamount", "orderratio1");
        context.putBill(SUPPLIER_COMP, comp);
        if (!isSimulate) {
            SaveServiceHelper.save(new DynamicObject[] {comp});
        }
    }

    private void setRatio(DynamicObjectCollection rows, String amountField, String ratioField) {
        BigDecimal sum = BigDecimal.ZERO;
        for (DynamicObject row : rows) {
            sum = sum.add(row.getBigDecimal(amountField));
        }
        for (DynamicObject row : rows) {
            row.set(ratioField, sum.signum() <= 0 ? null
                    : row.getBigDecimal(amountField).multiply(new BigDecimal("100")).divide(sum, 4, RoundingMode.HALF_UP));
        }
    }
}

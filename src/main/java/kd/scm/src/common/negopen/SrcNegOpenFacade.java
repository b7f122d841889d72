/*
 * Decides whether a bargaining bill may be opened and builds the tip. Opening is blocked before
 * the deadline and when no row has a supplier; otherwise the tip sums up the round, the supplier
 * count and the quote line count.
 */
package kd.scm.src.common.negopen;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 议价开标：开标前汇总议价单各组件中的报价（供应商、报价行），报价截止时间未到或没有报价时不能开标
 */
public class SrcNegOpenFacade {

    public static SrcNegOpenContext getNegOpenTipMessage(DynamicObject negBill) {
        SrcNegOpenContext context = new SrcNegOpenContext();
        // A bill without a deadline skips the time check.
        if (negBill.getDate("deadline") != null && TimeServiceHelper.now().before(negBill.getDate("deadline"))) {
            context.setSucced(false);
            context.getMessage().append(ResManager.loadKDString("报价截止时间未到，不能开标。", "SrcNegOpenFacade_0", "scm-src-common"));
            return context;
        }
        Set<Object> suppliers = new LinkedHashSet<>();
        int lines = 0;
        // Components come from the bill's template. Each one with data is reloaded under its key
        // as entity so its entry rows are read from storage.
        for (String compKey : TemplateUtil.getCompKeyListByTplEntry(negBill, true)) {
            DynamicObject comp = TemplateUtil.getCompData(negBill, compKey);
            if (comp == null) {
                continue;
            }
            comp = kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(comp.getPkValue(), compKey);
            for (DynamicObject row : comp.getDynamicObjectCollection("entryentity")) {
                // Only rows with a supplier count as quotes. lines counts rows while the set
                // counts distinct suppliers; supplier A on two rows and B on one gives 2 suppliers
                // and 3 lines.
                if (row.getDynamicObject("supplier") != null) {
                    suppliers.add(row.getDynamicObject("supplier").getPkValue());
                    lines++;
                }
            }
        }
        if (lines == 0) {
            context.setSucced(false);
            context.getMessage().append(ResManager.loadKDString("议价单没有供应商报价，不能开标。", "SrcNegOpenFacade_1", "scm-src-common"));
            return context;
        }
        // On success the message holds only this summary and succed stays true.
        context.getMessage().append(ResManager.loadKDString("第%1$s轮议价：%2$s家供应商，%3$s条报价。", "SrcNegOpenFacade_2",
                "scm-src-common", negBill.getString("turns"), suppliers.size(), lines));
        return context;
    }
}

/*
 * Shares loaded bills by key between the steps of one calculation: SrcTotalFacade reads the
 * supplier component under the same key before it loads its own.
 */
package kd.scm.src.common.calc;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 计算全局上下文：同一次计算的各步骤共用已加载的单据
 */
public class SrcGlobalCalcContext {

    private final Map<String, DynamicObject> bills = new HashMap<>();

    /**
     * Gives null for a key that was never put; a second put under the same key replaces the first.
     */
    public DynamicObject getBill(String key) {
        return bills.get(key);
    }

    public void putBill(String key, DynamicObject bill) {
        bills.put(key, bill);
    }
}

/*
 * Carries the rows one calculation works on. It starts as an empty array, so a loop over a context
 * with no rows set does nothing.
 */
package kd.scm.src.common.calc;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 计算上下文：要计算的标的行
 */
public class SrcCalcContext {

    private DynamicObject[] purlistObjs = new DynamicObject[0];

    public DynamicObject[] getPurlistObjs() {
        return purlistObjs;
    }

    public void setPurlistObjs(DynamicObject[] purlistObjs) {
        this.purlistObjs = purlistObjs;
    }
}

/*
 * Each registered implementation gets process called once per bill inside the transaction of
 * SrcVieAgainConfirmOp.
 */
package kd.scm.src.formplugin.vie;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.extplugin.IExtendPlugin;

/**
 * 竞价再次确认单操作时的扩展处理
 */
public abstract interface ISrcVieAgainConfirmHandler extends IExtendPlugin {

    public abstract void process(DynamicObject billObj);

}

/*
 * Declares two void hooks that both take a SrcVieOperateStatusContext, so implementations report
 * results by working on the context rather than by returning a value.
 */
package kd.scm.src.formplugin.vie;

import kd.scm.pds.common.extplugin.IExtendPlugin;

/**
 * 竞价-操作状态扩展
 *
 */
public abstract interface ISrcVieOperateStatus extends IExtendPlugin {

	public abstract void getListVieOperateStatus(SrcVieOperateStatusContext context);

	public abstract void getEditVieOperateStatus(SrcVieOperateStatusContext context);

}

package kd.scm.src.common.bizquery;

import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 参考价处理：按单据（NUMBER的后缀：_purlist采购清单、_apply采购申请）登记，为上下文中的行取参考价；
 * 参数currency为币别，fieldnamecurrency、fieldnamematerial、fieldnameunit为行上币别、物料、计量单位的字段
 */
public interface ISrcReferPriceHandler extends IExtPluginHandler {
}

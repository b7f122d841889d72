package kd.scm.src.formplugin.negotiate;

import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 发起议价保存前处理
 *
 */
public interface ISrcNegotiatePreSave extends IExtPluginHandler {

}

package kd.scm.src.formplugin.negotiate;

import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 添加谈判前校验
 *
 */
public interface ISrcNegotiateVerify extends IExtPluginHandler {

}

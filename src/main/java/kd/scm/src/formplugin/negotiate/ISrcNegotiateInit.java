package kd.scm.src.formplugin.negotiate;

import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 谈判设置默认值
 *
 */
public interface ISrcNegotiateInit extends IExtPluginHandler {

}

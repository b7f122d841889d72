package kd.scm.src.formplugin.negotiate;

import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 添加议价
 *
 */
public interface ISrcNegotiateAddNegBill extends IExtPluginHandler {

}

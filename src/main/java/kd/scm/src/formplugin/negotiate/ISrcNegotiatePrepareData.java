package kd.scm.src.formplugin.negotiate;

import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 谈判准备数据
 *
 */
public interface ISrcNegotiatePrepareData extends IExtPluginHandler {

}

package kd.scm.src.common.bizurge;

import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 业务催办的扩展点：注册在此编号下的插件按上下文的干预点结果（paramMap2）给催办分录第 index 行（ts）设置扩展字段的值
 */
public interface SrcBizUrgeSetExtFieldValue extends IExtPluginHandler {
}

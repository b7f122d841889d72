package kd.scm.src.common.recommend;

import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 自动推荐供应商：供应商选择保存后按注册顺序执行的扩展插件，把推荐的供应商写入项目的供应商选择
 */
public interface ISrcRecommendSupplier extends IExtPluginHandler {
}

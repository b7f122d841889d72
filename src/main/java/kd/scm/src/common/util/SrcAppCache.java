package kd.scm.src.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;

/**
 * 页面缓存：组件页面打开时记下父页面，父页面据此找到其中打开的组件页面
 */
public class SrcAppCache {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    /**
     * Records that the component form of the entity is open in the parent page as the page given:
     * under the parent's page id and the entity, the component's page id; under the component's
     * page id, the parent's.
     */
    public static void put(String entityId, String pageId, IFormView parentView) {
        CACHE.put(parentView.getPageId() + "_" + entityId, pageId);
        CACHE.put(pageId + "_parent", parentView.getPageId());
    }

    /** 缓存某单据已打开页面的键：主页面、单据标识、单据主键 */
    public static String getCacheOpenedPageIdKey(IFormView view, String entityKey, Object pkVal) {
        IFormView mainView = view.getMainView();
        return (mainView == null ? "" : mainView.getPageId()) + "_" + entityKey + "_" + pkVal;
    }
}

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
     * the component's page id under the entity followed by the parent's page id.
     */
    public static void put(String entityId, String pageId, IFormView parentView) {
        CACHE.put(entityId + parentView.getPageId(), pageId);
    }

    /** The page id recorded under the key (see put), or under the key followed by the view's page id; else null. */
    public static Object get(String key, Class<?> type, IFormView view) {
        return type.cast(CACHE.getOrDefault(key, CACHE.get(key + view.getPageId())));
    }

    /**
     * 同一父页面中已打开的另一组件（entityId）的数据，未打开时为null；parentView为null时取view的父页面
     */
    public static kd.bos.dataentity.entity.DynamicObject getOtherCompObjByCache(IFormView view, IFormView parentView,
            String entityId) {
        IFormView parent = parentView == null ? view.getParentView() : parentView;
        IFormView other = parent == null ? null : SrcComponentUtil.getComponentView(parent, entityId);
        return other == null ? null : other.getModel().getDataEntity();
    }

    /** 缓存某单据已打开页面的键：主页面、单据标识、单据主键 */
    public static String getCacheOpenedPageIdKey(IFormView view, String entityKey, Object pkVal) {
        IFormView mainView = view.getMainView();
        return (mainView == null ? "" : mainView.getPageId()) + "_" + entityKey + "_" + pkVal;
    }
}

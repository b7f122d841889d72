/*
 * Records a component page under its nearest enclosing page of the given bill entity in the app
 * cache, so that bill page can find its components later.
 */
package kd.scm.src.common.util;

import kd.bos.form.IFormView;

/**
 * 保存一对多关系到缓存：单据（billKey）页面中打开的组件（compKey）页面记入页面缓存（见SrcAppCache），单据据此找到其组件页面
 */
public class SrcSaveDate2CacheUtil {

    /** 组件页面之上最近的单据页面为billKey时，记下该组件页面；没有这样的上级页面时不记 */
    public static void saveDate2Cache(IFormView view, String compKey, String billKey) {
        // The walk goes up through the ancestors, and the first page whose entity is billKey wins.
        for (IFormView parent = view.getParentView(); parent != null; parent = parent.getParentView()) {
            if (billKey.equals(parent.getEntityId())) {
                SrcAppCache.put(compKey, view.getPageId(), parent);
                return;
            }
        }
    }
}

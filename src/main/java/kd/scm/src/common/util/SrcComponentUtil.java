package kd.scm.src.common.util;

import kd.bos.form.IFormView;

/**
 * 组件公共方法
 */
public class SrcComponentUtil {

    /**
     * The management type of the project the component belongs to: that of its parent bill, or
     * the component's own when it is opened alone ("1" no packages, "2" by package, "3" by item).
     */
    public static String getManagetype(IFormView view) {
        IFormView parentView = view.getParentView();
        IFormView billView = parentView == null ? view : parentView;
        return billView.getModel().getDataEntity().getString("managetype");
    }

    /** 当前页面中已打开的组件（entityId）页面，未打开时为null */
    public static IFormView getComponentView(IFormView view, String entityId) {
        Object pageId = SrcAppCache.get(entityId + view.getPageId(), String.class, view);
        return pageId == null ? null : view.getView((String) pageId);
    }

    /** 组件在单据中的标题：组件实体的名称；未命名时为null */
    public static String getCompTitleByBidComp(String billEntityKey, String compEntityKey) {
        String title = kd.bos.entity.EntityMetadataCache.getDataEntityType(compEntityKey).getDisplayName().toString();
        return title.equals(compEntityKey) ? null : title;
    }
}

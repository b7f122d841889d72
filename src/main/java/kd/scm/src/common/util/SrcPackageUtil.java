/*
 * Package (bid section) helpers for a project. They cover the package list filter, the visibility
 * of the create button, creating a package with a running name, clearing package references in the
 * project's component bills, and deleting the project's packages. Each works from the project id
 * or the bill passed in, and the methods share no state.
 */
package kd.scm.src.common.util;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 标段公共方法
 */
public class SrcPackageUtil {

    /**
     * 标段列表的项目过滤：页面参数 project 为项目ID时只列该项目的标段，没有时返回null（不限项目）
     */
    public static QFilter getProjectFilter(IFormView view) {
        // A parameter that converts to 0 or less gives no filter, so the list is not limited to a
        // project.
        long projectId = PdsCommonUtils.object2Long(PdsCommonUtils.getCustomParamValue(view, "project"));
        return projectId > 0 ? new QFilter("project", "=", projectId) : null;
    }

    /** 按标段管理（managetype 2）时才可创建标段 */
    public static void setCreatePackageVisible(IFormView view) {
        // The button shows only for managetype "2"; "1", "3" or empty hide it.
        view.setVisible("2".equals(view.getModel().getDataEntity().getString("managetype")), "createpackage");
    }

    /** 为项目新建一个标段（src_packagef7），名称按已有标段数顺延；未保存的项目先提示保存 */
    public static void createPackage(IFormView view, kd.bos.dataentity.entity.DynamicObject billObj) {
        long projectId = PdsCommonUtils.object2Long(billObj.getPkValue());
        if (projectId == 0L) {
            view.showTipNotification(kd.bos.dataentity.resource.ResManager.loadKDString("请先保存单据。", "SrcPackageUtil_0", "scm-src-common"));
            return;
        }
        // The name uses the current count plus one: with 2 packages the new one is numbered 3.
        int count = kd.bos.servicehelper.QueryServiceHelper.query("src_packagef7", "id", new QFilter("project", "=", projectId).toArray()).size();
        kd.bos.dataentity.entity.DynamicObject pkg = kd.bos.servicehelper.BusinessDataServiceHelper.newDynamicObject("src_packagef7");
        pkg.set("project", kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(projectId, "src_project"));
        pkg.set("packagename", kd.bos.dataentity.resource.ResManager.loadKDString("标段%1$s", "SrcPackageUtil_1", "scm-src-common", count + 1));
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new kd.bos.dataentity.entity.DynamicObject[] {pkg});
        // The name is read back from the saved package for the message.
        view.showSuccessNotification(kd.bos.dataentity.resource.ResManager.loadKDString("已创建%1$s。", "SrcPackageUtil_2", "scm-src-common", pkg.getString("packagename")));
    }

    /** 项目各组件（模板中的组件单据）分录行引用的标段清空 */
    public static void updateCompPackageData(kd.bos.dataentity.entity.DynamicObject billObj) {
        for (String compKey : kd.scm.pds.common.util.TemplateUtil.getCompKeyListByTplEntry(billObj, true)) {
            kd.bos.dataentity.entity.DynamicObject comp = kd.scm.pds.common.util.TemplateUtil.getCompData(billObj, compKey);
            if (comp == null) {
                continue;
            }
            // Reloaded by key so its entry rows are the stored ones before they are changed.
            comp = kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(comp.getPkValue(), compKey);
            boolean changed = false;
            for (kd.bos.dataentity.entity.DynamicObject row : comp.getDynamicObjectCollection("entryentity")) {
                // Only rows that hold a package are changed.
                if (row.get("package") != null) {
                    row.set("package", null);
                    changed = true;
                }
            }
            // The component is saved only when a row was changed.
            if (changed) {
                kd.bos.servicehelper.operation.SaveServiceHelper.save(new kd.bos.dataentity.entity.DynamicObject[] {comp});
            }
        }
    }

    /** 删除项目的标段 */
    public static void deletePackageData(kd.bos.dataentity.entity.DynamicObject billObj) {
        // Deletes every package of the project in one call.
        kd.bos.servicehelper.operation.DeleteServiceHelper.delete("src_packagef7",
                new QFilter("project", "=", PdsCommonUtils.object2Long(billObj.getPkValue())).toArray());
    }
}

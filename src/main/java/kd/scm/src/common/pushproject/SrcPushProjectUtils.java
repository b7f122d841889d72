/*
 * Shows notifications after a demand or a sourcing apply is audited, and creates a sourcing
 * project from an audited apply on a manual push. The tip after an apply audit finds generated
 * projects through their srcapply link. The manual push writes that same link and checks it, so it
 * does not create a second project.
 */
package kd.scm.src.common.pushproject;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;

/**
 * 需求下推寻源项目
 */
public class SrcPushProjectUtils {

    /** 需求审核后提示：列出寻源方式分录（entry）的各寻源方式，提醒按寻源方式下推寻源项目；没有寻源方式时只提示审核成功 */
    public static void showTipsAfterDemandAudit(IFormView view, AfterDoOperationEventArgs args) {
        // The linked set keeps names unique in row order, so rows of types X, Y, X list "X、Y".
        Set<String> purTypes = new LinkedHashSet<>();
        for (DynamicObject row : view.getModel().getEntryEntity("entry")) {
            if (row.getDynamicObject("purtype") != null) {
                purTypes.add(row.getDynamicObject("purtype").getString("name"));
            }
        }
        if (purTypes.isEmpty()) {
            view.showSuccessNotification(ResManager.loadKDString("审核成功。", "SrcPushProjectUtils_0", "scm-src-common"));
            return;
        }
        view.showSuccessNotification(String.format(ResManager.loadKDString("审核成功，请按寻源方式（%s）下推寻源项目。",
                "SrcPushProjectUtils_1", "scm-src-common"), String.join("、", purTypes)));
    }

    /** 寻源申请审核（或手工下推）成功后提示：已生成的寻源项目编号；尚未生成时只提示成功 */
    public static void showTipsAfterApplyAudit(IFormView view, AfterDoOperationEventArgs args) {
        // A missing or failed operation result shows no tip from here.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        Set<String> billNos = new LinkedHashSet<>();
        long applyId = kd.scm.pds.common.util.PdsCommonUtils.object2Long(view.getModel().getDataEntity().getPkValue());
        // An apply without a primary key gives 0, so no query is run and the plain success tip
        // shows.
        if (applyId != 0L) {
            kd.bos.servicehelper.QueryServiceHelper.query("src_project", "billno",
                    new kd.bos.orm.query.QFilter("srcapply", "=", applyId).toArray()).forEach(row -> billNos.add(row.getString("billno")));
        }
        if (billNos.isEmpty()) {
            view.showSuccessNotification(ResManager.loadKDString("操作成功。", "SrcPushProjectUtils_2", "scm-src-common"));
            return;
        }
        view.showSuccessNotification(String.format(ResManager.loadKDString("已生成寻源项目：%s。",
                "SrcPushProjectUtils_3", "scm-src-common"), String.join("、", billNos)));
    }

    /**
     * 寻源申请手工下推寻源项目：已审核、未下推过的申请生成一张寻源项目（编号、名称、组织、寻源方式取自申请，来源申请为本单）
     */
    public static void applyManualPushProject(IFormView view) {
        DynamicObject apply = view.getModel().getDataEntity();
        // Only an apply with billstatus C may push; any other state gets a tip and nothing is
        // created.
        if (!"C".equals(apply.getString("billstatus"))) {
            view.showTipNotification(ResManager.loadKDString("请先审核寻源申请。", "SrcPushProjectUtils_4", "scm-src-common"));
            return;
        }
        kd.bos.orm.query.QFilter pushed = new kd.bos.orm.query.QFilter("srcapply", "=", apply.getPkValue());
        // An apply that already has a project returns with no tip, so a repeated push creates no
        // second project.
        if (kd.bos.servicehelper.QueryServiceHelper.exists("src_project", pushed.toArray())) {
            return;
        }
        DynamicObject project = kd.bos.servicehelper.BusinessDataServiceHelper.newDynamicObject("src_project");
        project.set("billno", apply.getString("billno"));
        project.set("name", apply.getString("name"));
        project.set("org", apply.get("org"));
        project.set("sourcetype", apply.get("sourcetype"));
        // The apply is loaded under the form's entity id, so the reference holds the stored apply.
        project.set("srcapply", kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(apply.getPkValue(), view.getEntityId()));
        // The project starts in state A, carrying the apply's bill number, name, org and sourcing
        // type.
        project.set("billstatus", "A");
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[] {project});
    }
}

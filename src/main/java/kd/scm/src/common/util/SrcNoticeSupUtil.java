/*
 * Opens the supplier notice letter of one kind for a project, in edit mode when one exists and as
 * a new bill otherwise. The two-argument version uses invitation letters.
 */
package kd.scm.src.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.PdsLettersTypeEnum;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 通知供应商：打开项目某类函件（pds_noticesupplier，noticetype）——已有则打开，没有则新建
 */
public class SrcNoticeSupUtil {

    /** The invitation letters of the bill's project. */
    public static void showNoticeSup(DynamicObject billObj, IFormView view) {
        showNoticeSup(billObj, view, PdsLettersTypeEnum.INVITE);
    }

    /** The letters of that kind of the bill's project (a project or a bill of it). */
    public static void showNoticeSup(DynamicObject billObj, IFormView view, PdsLettersTypeEnum type) {
        // A bill with a project reference uses that project; otherwise the bill itself is taken as
        // the project.
        long projectId = billObj.getDynamicObject("project") != null ? billObj.getLong("project.id")
                : PdsCommonUtils.object2Long(billObj.getPkValue());
        // An unsaved project has key 0, so only a tip is shown.
        if (projectId == 0L) {
            view.showTipNotification(kd.bos.dataentity.resource.ResManager.loadKDString("请先保存单据。", "SrcNoticeSupUtil_0", "scm-src-common"));
            return;
        }
        DynamicObject notice = QueryServiceHelper.queryOne("pds_noticesupplier", "id",
                new QFilter("project", "=", projectId).and("noticetype", "=", type.getValue()).toArray());
        // Project and type are passed to the page so that a new letter starts with them.
        Map<String, Object> params = new HashMap<>(2);
        params.put("project", projectId);
        params.put("noticetype", type.getValue());
        OpenFormUtils.openBillPage(view, "pds_noticesupplier", notice == null ? null : notice.getLong("id"),
                notice == null ? BillOperationStatus.ADDNEW : BillOperationStatus.EDIT, ShowType.MainNewTabPage, params, null);
    }

    /** After the operation the user is reminded, with the caller's message, to send the letters. */
    public static void notifySupplier(IFormView view, DynamicObject billObj, String operateKey, PdsLettersTypeEnum type, String message) {
        // Only the given message is shown.
        view.showMessage(message);
    }
}

// Replacement of the sourcing platform module's interest-clarification helpers.
package kd.scm.pds.common.util;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SrcClarifyUtils {

    /**
     * Asks each member of the project's member component (its entry's bidder users) who has no
     * clarification of the project yet to clarify: one src_memberclarify bill each, and a message.
     * Returns "succed" and "message".
     */
    public static Map<String, Object> notifyAllMember(IFormView view, long projectId, String memberEntity) {
        Set<Long> users = new LinkedHashSet<>();
        DynamicObject members = TemplateUtil.getComponentData(projectId, memberEntity);
        if (members != null) {
            members.getDynamicObjectCollection("entryentity").forEach(row -> users.add(row.getLong("bidder.id")));
        }
        users.remove(0L);
        QueryServiceHelper.query("src_memberclarify", "user.id", new QFilter("project", "=", projectId).toArray())
                .forEach(row -> users.remove(row.getLong("user.id")));
        Map<String, Object> result = new HashMap<>();
        result.put("succed", !users.isEmpty());
        if (users.isEmpty()) {
            result.put("message", "没有需要通知的人员。");
            return result;
        }
        for (Long user : users) {
            DynamicObject clarify = BusinessDataServiceHelper.newDynamicObject("src_memberclarify");
            clarify.set("project", BusinessDataServiceHelper.loadSingle(projectId, "src_project"));
            clarify.set("user", BusinessDataServiceHelper.loadSingle(user, "bos_user"));
            clarify.set("billstatus", "A");
            SaveServiceHelper.save(new DynamicObject[] {clarify});
            SendMessageUtils.sendMessage("src_memberclarify", PdsCommonUtils.object2Long(clarify.getPkValue()), "src_memberclarify");
        }
        result.put("message", String.format("已通知%s人进行利益关系澄清。", users.size()));
        return result;
    }

    /**
     * Opens the interest clarification of the project: with onlyMine, the current user's own bill
     * (a tip where the user has none); else the list of the project's clarifications.
     */
    public static void openClarify(IFormView view, long projectId, boolean onlyMine) {
        QFilter filter = new QFilter("project", "=", projectId);
        if (!onlyMine) {
            OpenFormUtils.openListPage(view, "src_memberclarify", ShowType.MainNewTabPage, null, filter, null);
            return;
        }
        DynamicObject clarify = QueryServiceHelper.queryOne("src_memberclarify", "id",
                filter.and("user", "=", RequestContext.get().getCurrUserId()).toArray());
        if (clarify == null) {
            view.showTipNotification(ResManager.loadKDString("您在该项目没有需要澄清的利益关系。", "SrcClarifyUtils_0", "scm-pds-common"));
            return;
        }
        OpenFormUtils.openBillPage(view, "src_memberclarify", clarify.getLong("id"), BillOperationStatus.EDIT,
                ShowType.MainNewTabPage, null, null);
    }
}

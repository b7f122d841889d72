// Replacement of the sourcing platform module's "my task" service: the to-do tasks of users
// (pds_mytask: project, user, bizobject, compkey, taskstatus).
package kd.scm.pds.common.mytask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.util.ListSelectUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.SendMessageUtils;

public class SrcMyTaskFacade {

    /**
     * Each scorer in the entry (entryentity.scorer) of the form gets an open scoring task on the
     * project for the form's entity, unless one is open already.
     */
    public static void createMyTaskByScorer(SrcMyTaskContext context) {
        Set<Long> scorerIds = new LinkedHashSet<>();
        for (DynamicObject row : context.getCurrView().getModel().getEntryEntity("entryentity")) {
            for (DynamicObject scorer : row.getDynamicObjectCollection("scorer")) {
                DynamicObject user = scorer.getDynamicObject("fbasedataid");
                if (user != null) {
                    scorerIds.add(Long.valueOf(user.getPkValue().toString()));
                }
            }
        }
        createOpenTasks(context, scorerIds);
    }

    /** Each bidder in the entry (entryentity.bidder) of the form gets an open task on the project, unless one is open. */
    public static void createMyTaskByReference(SrcMyTaskContext context) {
        Set<Long> userIds = new LinkedHashSet<>();
        for (DynamicObject row : context.getCurrView().getModel().getEntryEntity("entryentity")) {
            if (row.getDynamicObject("bidder") != null) {
                userIds.add(row.getLong("bidder.id"));
            }
        }
        createOpenTasks(context, userIds);
    }

    /** Each member of the project (src_projectmember) gets an open task on the project, unless one is open. */
    public static void createMyTaskByMember(SrcMyTaskContext context) {
        Set<Long> userIds = new LinkedHashSet<>();
        QueryServiceHelper.query("src_projectmember", "user.id", new QFilter("project", "=", context.getProjectId()).toArray())
                .forEach(row -> userIds.add(row.getLong("user.id")));
        createOpenTasks(context, userIds);
    }

    /**
     * The members of the project in the business roles the rows hold become the users of the rows
     * by their roles (bizrole, bidder); rows without a bidder are left out, members of other roles stay.
     */
    public static void setBizRoleUsers(long projectId, kd.bos.dataentity.entity.DynamicObjectCollection rows) {
        Set<Long> roleIds = new LinkedHashSet<>();
        rows.forEach(row -> roleIds.add(row.getLong("bizrole.id")));
        kd.bos.servicehelper.operation.DeleteServiceHelper.delete("src_projectmember",
                new QFilter("project", "=", projectId).and("role", "in", roleIds).toArray());
        List<DynamicObject> members = new ArrayList<>();
        for (DynamicObject row : rows) {
            if (row.getDynamicObject("bidder") != null) {
                DynamicObject member = BusinessDataServiceHelper.newDynamicObject("src_projectmember");
                member.set("project", BusinessDataServiceHelper.loadSingle(projectId, "src_project"));
                member.set("role", row.getDynamicObject("bizrole"));
                member.set("user", row.getDynamicObject("bidder"));
                members.add(member);
            }
        }
        SaveServiceHelper.save(members.toArray(new DynamicObject[0]));
    }

    private static void createOpenTasks(SrcMyTaskContext context, Set<Long> userIds) {
        String bizObject = context.getCurrView().getEntityId();
        List<DynamicObject> tasks = new ArrayList<>();
        for (Long userId : userIds) {
            QFilter open = new QFilter("project", "=", context.getProjectId()).and("user", "=", userId)
                    .and("bizobject", "=", bizObject).and("taskstatus", "=", "A");
            if (!QueryServiceHelper.exists("pds_mytask", open.toArray())) {
                DynamicObject task = BusinessDataServiceHelper.newDynamicObject("pds_mytask");
                task.set("project", BusinessDataServiceHelper.loadSingle(context.getProjectId(), "src_project"));
                task.set("user", BusinessDataServiceHelper.loadSingle(userId, "bos_user"));
                task.set("bizobject", bizObject);
                task.set("compkey", context.getCompkey());
                task.set("taskstatus", "A");
                tasks.add(task);
            }
        }
        SaveServiceHelper.save(tasks.toArray(new DynamicObject[0]));
    }

    /*
     * A member's task of a project (src_mytask: project, bidder, bizrole, basetype, todotask) lists
     * the handlings still to do in todotask (comma-separated operation keys: clarify, signin,
     * handle, entrust, terminate, notify).
     */

    /** The handlings still to do on a task row, or null where it has none. */
    public static Set<String> getTodoTaskSet(DynamicObject row) {
        String todo = row.getString("todotask");
        if (todo == null || todo.trim().isEmpty()) {
            return null;
        }
        Set<String> tasks = new LinkedHashSet<>();
        for (String task : todo.split(",")) {
            tasks.add(task.trim());
        }
        return tasks;
    }

    public static DynamicObject[] getMyTaskByHandleIds(Set<Long> ids) {
        return BusinessDataServiceHelper.load("src_mytask", "id,project,bidder,bizrole,basetype,todotask",
                new QFilter("id", "in", ids).toArray());
    }

    /** The tasks selected in the list of the view. */
    public static DynamicObject[] getSelectMytaskObjs(IFormView view) {
        return getMyTaskByHandleIds(ListSelectUtils.getListSelectPrimaryKeys(view));
    }

    /** The business types (basetype) of the tasks. */
    public static Set<String> getSelectBizTypeSet(DynamicObject[] tasks) {
        Set<String> types = new LinkedHashSet<>();
        for (DynamicObject task : tasks) {
            types.add(task.getString("basetype"));
        }
        return types;
    }

    public static Set<Long> getSelectProjectIds(DynamicObject[] tasks) {
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject task : tasks) {
            ids.add(task.getLong("project.id"));
        }
        return ids;
    }

    public static void clarifyVerify(SrcMyTaskContext context) {
        verify(context, "clarify", ResManager.loadKDString("确认要进行利益关系澄清吗？", "SrcMyTaskFacade_1", "scm-pds-common"));
    }

    public static void SigninVerify(SrcMyTaskContext context) {
        verify(context, "signin", ResManager.loadKDString("确认要签到吗？", "SrcMyTaskFacade_2", "scm-pds-common"));
    }

    public static void scoreVerify(SrcMyTaskContext context) {
        verify(context, "handle", null);
        if (context.isVerifyOk() && getSelectProjectIds(getMyTaskByHandleIds(context.getHandleIds())).size() > 1) {
            context.setVerifyOk(false);
            context.setVerifyMessage(ResManager.loadKDString("请选择同一项目的评分任务。", "SrcMyTaskFacade_3", "scm-pds-common"));
        }
    }

    public static void entrustVerify(SrcMyTaskContext context) {
        verify(context, "entrust", null);
    }

    public static void terminateVerify(SrcMyTaskContext context) {
        verify(context, "terminate", ResManager.loadKDString("确认要终止所选任务吗？", "SrcMyTaskFacade_4", "scm-pds-common"));
    }

    public static void notifyVerify(SrcMyTaskContext context) {
        verify(context, "notify", ResManager.loadKDString("确认要通知所选任务的人员吗？", "SrcMyTaskFacade_5", "scm-pds-common"));
    }

    /**
     * The check of a handling: at least one task selected, and each still to do that handling;
     * the tasks become the handle ids.
     */
    private static void verify(SrcMyTaskContext context, String opKey, String confirmMessage) {
        context.setVerifyOk(false);
        if (context.getSelectIds() == null || context.getSelectIds().isEmpty()) {
            context.setVerifyMessage(ResManager.loadKDString("请至少选择一个任务。", "SrcMyTaskFacade_0", "scm-pds-common"));
            return;
        }
        for (DynamicObject task : getMyTaskByHandleIds(context.getSelectIds())) {
            Set<String> todo = getTodoTaskSet(task);
            if (todo == null || !todo.contains(opKey)) {
                context.setVerifyMessage(String.format(ResManager.loadKDString("任务%1$s没有待处理的该项工作。", "SrcMyTaskFacade_6",
                        "scm-pds-common"), task.getPkValue()));
                return;
            }
        }
        context.setHandleIds(new LinkedHashSet<>(context.getSelectIds()));
        context.setVerifyMessage(confirmMessage);
        context.setVerifyOk(true);
    }

    /** Opens the scoring helper of the tasks' project. */
    public static void scoreHandle(SrcMyTaskContext context) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("project", getSelectProjectIds(getMyTaskByHandleIds(context.getHandleIds())).iterator().next());
        OpenFormUtils.openDynamicPage(context.getCurrView(), "src_scoreassist", ShowType.MainNewTabPage, params, null);
    }

    /** The tasks are signed in: signin is done. */
    public static void signinHandle(SrcMyTaskContext context) {
        finish(context, "signin", ResManager.loadKDString("签到成功：%1$s个任务。", "SrcMyTaskFacade_7", "scm-pds-common"));
    }

    /** The tasks are terminated: nothing is left to do on them. */
    public static void terminateHandle(SrcMyTaskContext context) {
        finish(context, null, ResManager.loadKDString("已终止%1$s个任务。", "SrcMyTaskFacade_8", "scm-pds-common"));
    }

    /** The users of the tasks get a message: notify is done. */
    public static void notifyHandle(SrcMyTaskContext context) {
        for (DynamicObject task : getMyTaskByHandleIds(context.getHandleIds())) {
            SendMessageUtils.sendMessage("src_mytask", task.getLong("id"), "src_mytask_notify");
        }
        finish(context, "notify", ResManager.loadKDString("已通知%1$s个任务的人员。", "SrcMyTaskFacade_9", "scm-pds-common"));
    }

    /** Takes the handling off each task's to-do list (all of it for null), saves, and tells how many. */
    private static void finish(SrcMyTaskContext context, String opKey, String message) {
        DynamicObject[] tasks = getMyTaskByHandleIds(context.getHandleIds());
        for (DynamicObject task : tasks) {
            Set<String> todo = getTodoTaskSet(task);
            if (todo != null && opKey != null) {
                todo.remove(opKey);
            }
            task.set("todotask", todo == null || opKey == null ? "" : String.join(",", todo));
        }
        SaveServiceHelper.save(tasks);
        context.setHandleMessage(String.format(message, tasks.length));
    }
}

// Replacement of the sourcing platform module's "my task" service: the to-do tasks of users
// (pds_mytask: project, user, bizobject, compkey, taskstatus).
package kd.scm.pds.common.mytask;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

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
        String bizObject = context.getCurrView().getEntityId();
        List<DynamicObject> tasks = new ArrayList<>();
        for (Long scorerId : scorerIds) {
            QFilter open = new QFilter("project", "=", context.getProjectId()).and("user", "=", scorerId)
                    .and("bizobject", "=", bizObject).and("taskstatus", "=", "A");
            if (!QueryServiceHelper.exists("pds_mytask", open.toArray())) {
                DynamicObject task = BusinessDataServiceHelper.newDynamicObject("pds_mytask");
                task.set("project", BusinessDataServiceHelper.loadSingle(context.getProjectId(), "src_project"));
                task.set("user", BusinessDataServiceHelper.loadSingle(scorerId, "bos_user"));
                task.set("bizobject", bizObject);
                task.set("compkey", context.getCompkey());
                task.set("taskstatus", "A");
                tasks.add(task);
            }
        }
        SaveServiceHelper.save(tasks.toArray(new DynamicObject[0]));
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
     * The members of the project become the users of the rows by their business roles (bizrole,
     * bidder); rows without a bidder are left out.
     */
    public static void setBizRoleUsers(long projectId, kd.bos.dataentity.entity.DynamicObjectCollection rows) {
        kd.bos.servicehelper.operation.DeleteServiceHelper.delete("src_projectmember", new QFilter("project", "=", projectId).toArray());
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
}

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
}

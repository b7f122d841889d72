package kd.scm.src.common.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 项目成员：当前用户作为成员（src_projectmember 的 user）参与的项目及其单据
 */
public class SrcProjectMemberUtil {

    /**
     * The ids of the bills of the entity that belong to projects the current user is a member of:
     * the projects themselves for src_project, else the bills whose project is one of them.
     */
    public static List<Long> getProjMemberIDListByBizObj(String entityName) {
        Set<Long> projectIds = new LinkedHashSet<>();
        QueryServiceHelper.query("src_projectmember", "project",
                new QFilter("user", "=", RequestContext.get().getCurrUserId()).toArray()).forEach(row -> projectIds.add(row.getLong("project")));
        if ("src_project".equals(entityName) || projectIds.isEmpty()) {
            return new ArrayList<>(projectIds);
        }
        List<Long> ids = new ArrayList<>();
        QueryServiceHelper.query(entityName, "id", new QFilter("project", "in", projectIds).toArray()).forEach(row -> ids.add(row.getLong("id")));
        return ids;
    }
}

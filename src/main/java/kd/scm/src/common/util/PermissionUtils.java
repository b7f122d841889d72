/*
 * Decides the current user's access to a project node bill: edit for the creator or a project
 * member, view for users granted the bill's org in the src app, otherwise an empty string.
 */
package kd.scm.src.common.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 寻源单据的操作权限
 */
public class PermissionUtils {

    /** 修改权限 */
    public static final String PERM_EDIT = "4715a0df000000ac";

    /** 查看权限 */
    public static final String PERM_VIEW = "view";

    /**
     * 当前用户对项目节点单据的权限：项目创建人及项目成员可修改；其他用户在单据组织有授权（perm_userorg）时可查看；否则为空串
     */
    public static String hasPermission(String entityKey, DynamicObject billObj) {
        long userId = RequestContext.get().getCurrUserId();
        if (billObj == null) {
            return "";
        }
        QFilter member = new QFilter("project", "=", billObj.getPkValue()).and("user", "=", userId);
        // Membership means a src_projectmember row with this bill's id as project and the current
        // user.
        if (billObj.getLong("creator.id") == userId || QueryServiceHelper.exists("src_projectmember", member.toArray())) {
            return PERM_EDIT;
        }
        QFilter grant = new QFilter("user", "=", userId).and("app", "=", "src").and("org", "=", billObj.getLong("org.id"));
        return QueryServiceHelper.exists("perm_userorg", grant.toArray()) ? PERM_VIEW : "";
    }
}

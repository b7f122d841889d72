// Stand-in for the host platform's permission service: the organisations a user holds permissions in
// are the orgs of the user's perm_userorg rows (of the application, where one is named); a user
// without any holds all organisations.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        QFilter grant = new QFilter("user", "=", userId);
        if (appId != null) {
            grant.and("app", "=", appId);
        }
        List<Long> ids = new ArrayList<>();
        QueryServiceHelper.query("perm_userorg", "org", grant.toArray()).forEach(row -> ids.add(row.getLong("org")));
        return new HasPermOrgResult(ids.isEmpty(), ids);
    }
}

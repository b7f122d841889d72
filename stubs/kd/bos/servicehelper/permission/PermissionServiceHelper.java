// Stand-in for the host platform's permission service: the organisations a user holds permissions in
// are the "permorgs" of the user's bos_user row; a user without them holds all organisations.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PermissionServiceHelper {

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        DynamicObject user = BusinessDataServiceHelper.loadSingle("bos_user", "permorgs", new QFilter("id", "=", userId).toArray());
        DynamicObjectCollection orgs = user == null ? null : user.getDynamicObjectCollection("permorgs");
        List<Long> ids = new ArrayList<>();
        if (orgs != null) {
            orgs.forEach(row -> ids.add(row.getLong("fbasedataid.id")));
        }
        return new HasPermOrgResult(ids.isEmpty(), ids);
    }
}

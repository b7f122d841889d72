// Replacement of the sourcing platform module's purchasing data of a user: the purchase organisations,
// groups and departments a user works for are the rows of pds_userpurdata (user, billtype, purorg,
// purgroup, purdept); a row without billtype holds for every bill type.
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SrcGetDataByUserUtil {

    public static List<String> getPurOrgSetByUserIdAndBillType(long userId, String billType) {
        return getIds(userId, billType, "purorg");
    }

    public static List<String> getPurGroupSetByUserIdAndBillType(long userId, String billType) {
        return getIds(userId, billType, "purgroup");
    }

    public static List<String> getPurdeptSetByUserIdAndBillType(long userId, String billType) {
        return getIds(userId, billType, "purdept");
    }

    private static List<String> getIds(long userId, String billType, String field) {
        QFilter filter = new QFilter("user", "=", userId).and(new QFilter("billtype", "=", billType).or(new QFilter("billtype", "is null", null)));
        List<String> ids = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("pds_userpurdata", field, filter.toArray())) {
            if (row.getLong(field) != 0L && !ids.contains(row.getString(field))) {
                ids.add(row.getString(field));
            }
        }
        return ids;
    }
}

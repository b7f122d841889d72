// Replacement of the sourcing platform module's currency helpers: an organisation's base currency is
// the "currency" of its bos_org row.
package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SrcCurrencyUtil {

    /** The id of the base currency of the organisation, 0 where it has none. */
    public static long getBaseCurrIdByOrg(long orgId) {
        DynamicObject org = QueryServiceHelper.queryOne("bos_org", "currency", new QFilter("id", "=", orgId).toArray());
        return org == null ? 0L : org.getLong("currency");
    }

    /** The same for an organisation id of any type (a primary key value). */
    public static long getBaseCurrIdByOrg(Object orgId) {
        return getBaseCurrIdByOrg(PdsCommonUtils.object2Long(orgId));
    }
}

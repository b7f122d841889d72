// Replacement of the supplier-relationship common module's business partner helpers.
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BizPartnerUtil {

    /** The business partner of the supplier, 0 for none. */
    public static long getBizPartnerBySupplier(long supplierId) {
        DynamicObjectCollection rows = QueryServiceHelper.query("bd_supplier", "bizpartner.id",
                new QFilter("id", "=", supplierId).toArray());
        return rows.isEmpty() ? 0L : rows.get(0).getLong("bizpartner.id");
    }

    /**
     * The suppliers of the business partners the current user is a supplier user of
     * (bd_supplieruser: user, bizpartner, enable), only user rows whose enable is in the states given.
     */
    public static java.util.List<Long> getSupplierByUserOfBizPartner(java.util.Set<String> enableStates, Object orgId) {
        QFilter userFilter = new QFilter("user", "=", kd.bos.context.RequestContext.get().getCurrUserId())
                .and("enable", "in", enableStates);
        java.util.Set<Long> partners = new java.util.HashSet<>();
        QueryServiceHelper.query("bd_supplieruser", "bizpartner", userFilter.toArray()).forEach(row -> partners.add(row.getLong("bizpartner")));
        java.util.List<Long> suppliers = new java.util.ArrayList<>();
        QueryServiceHelper.query("bd_supplier", "id", new QFilter("bizpartner", "in", partners).toArray())
                .forEach(row -> suppliers.add(row.getLong("id")));
        return suppliers;
    }
}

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
}

package kd.scm.src.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 快速采购公共方法：快速采购的定标单不挂寻源项目，自身充当项目
 */
public class SrcQuickPurUtil {

    /** Whether the form sits in a bill of one of the entities that is a quick purchase (a bill without a source project). */
    public static boolean isQuickPurchase(IFormView view, List<String> entityIds) {
        IFormView parentView = view.getParentView();
        if (parentView == null || !entityIds.contains(parentView.getEntityId())) {
            return false;
        }
        DynamicObject billObj = parentView.getModel().getDataEntity();
        return billObj.containsProperty("project") && billObj.getDynamicObject("project") == null;
    }

    /** The suppliers (ids as text) who quoted on the bill without a package, each once. */
    public static List<String> getTenderBillF7Supplier(Object billId) {
        List<String> keys = new ArrayList<>();
        for (DynamicObject row : queryTenders(billId, new QFilter("package", "=", 0L))) {
            String key = row.getString("supplier.id");
            if (!keys.contains(key)) {
                keys.add(key);
            }
        }
        return keys;
    }

    /** The packages and suppliers who quoted on the bill by package, each once as "packageId|supplierId|supplierName". */
    public static List<String> getTenderBillF7SupplierAndPackage(Object billId) {
        List<String> keys = new ArrayList<>();
        for (DynamicObject row : queryTenders(billId, new QFilter("package", ">", 0L))) {
            String key = row.getString("package.id") + "|" + row.getString("supplier.id") + "|" + row.getString("supplier.name");
            if (!keys.contains(key)) {
                keys.add(key);
            }
        }
        return keys;
    }

    private static List<DynamicObject> queryTenders(Object billId, QFilter packageFilter) {
        QFilter filter = new QFilter("project", "=", PdsCommonUtils.object2Long(billId)).and(packageFilter).and("supplier", ">", 0L);
        return QueryServiceHelper.query("src_tenderbillf7", "package.id,supplier.id,supplier.name", filter.toArray(), "supplier.id");
    }

    /** Whether the form sits in a public quick purchase: a quick purchase decision (src_decision) open to all suppliers (ispublic). */
    public static boolean isPublicQuickPurchase(IFormView view) {
        return isQuickPurchase(view, java.util.Collections.singletonList("src_decision"))
                && view.getParentView().getModel().getDataEntity().getBoolean("ispublic");
    }
}

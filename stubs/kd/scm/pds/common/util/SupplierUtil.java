// Replacement of the sourcing platform module's supplier helpers: invitations and supplier rows.
package kd.scm.pds.common.util;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SupplierUtil {

    /**
     * The suppliers that may still be added: for a purchase list row, those not yet on it; else
     * those not yet invited to the project.
     */
    public static QFilter getAddSupplierFilter(DynamicObject billObj, DynamicObject parentBillObj, long projectId, long purlistId) {
        Set<Long> supplierIds = new HashSet<>();
        if (purlistId > 0) {
            QFilter filter = new QFilter("purlist.id", "=", purlistId).and("supplier", ">", 0L);
            QueryServiceHelper.query("src_purlistf7", "supplier.id", filter.toArray())
                    .forEach(row -> supplierIds.add(row.getLong("supplier.id")));
        } else {
            QueryServiceHelper.query("src_supplierinvite", "supplier.id", new QFilter("billid", "=", projectId).toArray())
                    .forEach(row -> supplierIds.add(row.getLong("supplier.id")));
        }
        return new QFilter("id", "not in", supplierIds);
    }

    /** The packages of the project the supplier is invited to. */
    public static Set<Long> getInvitePackageIds(long projectId, long supplierId) {
        QFilter filter = new QFilter("billid", "=", projectId).and("supplier", "=", supplierId);
        Set<Long> packageIds = new HashSet<>();
        QueryServiceHelper.query("src_supplierinvite", "package.id", filter.toArray())
                .forEach(row -> packageIds.add(row.getLong("package.id")));
        return packageIds;
    }

    /** A new supplier on a row brings its contact and phone; a cleared one clears them. */
    public static void supplierChangedHandle(IDataModel model, PropertyChangedArgs evt) {
        ChangeData change = evt.getChangeSet()[0];
        DynamicObject supplier = (DynamicObject) change.getNewValue();
        model.setValue("linkman", supplier == null ? null : supplier.getString("linkman"), change.getRowIndex());
        model.setValue("phone", supplier == null ? null : supplier.getString("phone"), change.getRowIndex());
    }

    /** The agent flags named (null: left alone) hold only for a row that has a supplier. */
    public static void isPuragentChangedHandle(IFormView view, int row, String isPurAgentField, String isFeeAgentField,
            String isPurAptitudeField) {
        IDataModel model = view.getModel();
        if (model.getValue("supplier", row) != null) {
            return;
        }
        for (String field : new String[] {isPurAgentField, isFeeAgentField, isPurAptitudeField}) {
            if (field != null) {
                model.setValue(field, Boolean.FALSE, row);
            }
        }
    }

    /** The supplier rows of the project (and package, when one is given) that are still valid. */
    public static QFilter getValidInviteSupplierFilter(long projectId, long packageId) {
        QFilter filter = new QFilter("billid", "=", projectId).and("isinvalid", "!=", "1");
        return packageId > 0 ? filter.and("package", "=", packageId) : filter;
    }

    /** The valid supplier rows whose supplier has confirmed taking part. */
    public static QFilter getValidConfirmSupplierFilter(long projectId, long packageId) {
        return getValidInviteSupplierFilter(projectId, packageId).and("isconfirm", "=", "1");
    }

    /** The preset status of a potential supplier. */
    private static final long POTENTIAL_STATUS_ID = 880835238786237440L;

    /** Whether the row's supplier is a filed supplier (in bd_supplier). */
    public static boolean isBdSupplier(DynamicObject row) {
        long supplierId = row.getLong("supplier_id");
        return supplierId > 0 && QueryServiceHelper.exists("bd_supplier", new QFilter("id", "=", supplierId).toArray());
    }

    /** Whether the supplier has the status of a potential supplier. */
    public static boolean isQZGYS(long supplierId) {
        QFilter filter = new QFilter("id", "=", supplierId).and("supplier_status.id", "=", POTENTIAL_STATUS_ID);
        return QueryServiceHelper.exists("bd_supplier", filter.toArray());
    }

    /**
     * The kind of supplier the current user signs in for: a potential supplier registered in sourcing
     * (src_supplier whose user is the current user), else a supplier of the base data (bd_supplier).
     */
    public static String getSupType(Object billObj) {
        return QueryServiceHelper.exists("src_supplier", new QFilter("user", "=", kd.bos.context.RequestContext.get().getCurrUserId()).toArray())
                ? "src_supplier" : "bd_supplier";
    }

    /**
     * The base-data supplier (bd_supplier) of a supplier of that kind: itself for bd_supplier; for a
     * sourcing supplier (src_supplier), the bd_supplier of the same business partner; else null.
     */
    public static DynamicObject getBdSupplier(DynamicObject supplierObj, String supType) {
        if (supplierObj == null) {
            return null;
        }
        if ("bd_supplier".equals(supType)) {
            return supplierObj;
        }
        long bizPartnerId = supplierObj.getLong("bizpartner.id");
        return bizPartnerId == 0L ? null : kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle("bd_supplier", "id",
                new QFilter("bizpartner", "=", bizPartnerId).toArray());
    }

    /** The field of a purchase list row holding a supplier of that kind. */
    public static String getSupProBySupType(String supType) {
        return "src_supplier".equals(supType) ? "srcsupplier" : "supplier";
    }

    /** The purchase list rows of the current user's own suppliers (of the kind the user signs in for). */
    public static QFilter getRegistSupFilterByCurrUserId() {
        String supType = getSupType(null);
        java.util.List<Long> ids = new java.util.ArrayList<>();
        if ("src_supplier".equals(supType)) {
            QueryServiceHelper.query("src_supplier", "id", new QFilter("user", "=", kd.bos.context.RequestContext.get().getCurrUserId()).toArray())
                    .forEach(row -> ids.add(row.getLong("id")));
        } else {
            ids.addAll(kd.scm.common.util.BizPartnerUtil.getSupplierByUserOfBizPartner(PdsCommonUtils.buildSet("1"), null));
        }
        return new QFilter(getSupProBySupType(supType), "in", ids);
    }

    /**
     * The supplier user (bd_supplieruser) to take the contact from among those chosen: the first
     * default one (isdefault), else the first enabled one (enable); null where none qualifies.
     */
    public static DynamicObject getQualifiedSupplierUser(java.util.List<DynamicObject> users) {
        DynamicObject enabled = null;
        for (DynamicObject user : users) {
            if (user == null || !PdsCommonUtils.object2Boolean(user.get("enable"))) {
                continue;
            }
            if (user.getBoolean("isdefault")) {
                return user;
            }
            enabled = enabled == null ? user : enabled;
        }
        return enabled;
    }
}

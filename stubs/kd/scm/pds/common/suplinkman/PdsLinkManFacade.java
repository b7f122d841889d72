// Replacement of the sourcing platform module's supplier contacts: a supplier's contact rows are its
// "entry_linkman" entry (contactperson, phone, email, isdefault).
package kd.scm.pds.common.suplinkman;

import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class PdsLinkManFacade {

    /** The supplier's default contact (else its first) as linkman, phone and email; empty for none. */
    public static HashMap<String, String> getSupplierLinkMan(DynamicObject supplier) {
        HashMap<String, String> result = new HashMap<>();
        DynamicObjectCollection rows = supplier == null ? new DynamicObjectCollection() : supplier.getDynamicObjectCollection("entry_linkman");
        DynamicObject chosen = rows.stream().filter(row -> row.getBoolean("isdefault")).findFirst().orElse(rows.isEmpty() ? null : rows.get(0));
        if (chosen != null) {
            result.put("linkman", chosen.getString("contactperson"));
            result.put("phone", chosen.getString("phone"));
            result.put("email", chosen.getString("email"));
            result.put("duty", chosen.getString("duty"));
            result.put("address", supplier.getString("address"));
        }
        return result;
    }

    /** The supplier users chosen (rows of a multi-reference field) as contacts: their names and phones, comma-separated. */
    public static java.util.Map<String, String> getLinkManBySupplierUser(DynamicObjectCollection users) {
        java.util.Map<String, String> result = new HashMap<>();
        java.util.StringJoiner names = new java.util.StringJoiner(",");
        java.util.StringJoiner phones = new java.util.StringJoiner(",");
        for (DynamicObject row : users) {
            DynamicObject user = row.getDynamicObject("fbasedataid");
            if (user != null) {
                names.add(String.valueOf(user.getString("name")));
                phones.add(String.valueOf(user.getString("phone")));
            }
        }
        if (names.length() > 0) {
            result.put("linkman", names.toString());
            result.put("phone", phones.toString());
        }
        return result;
    }

    /** As above for the supplier (bd_supplier) of that id. */
    public static HashMap<String, String> getSupplierLinkMan(long supplierId) {
        return getSupplierLinkMan(kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(supplierId, "bd_supplier"));
    }

    /** The contact a supplier registered in sourcing (src_supplier) gave: linkman, duty, phone, email and address. */
    public static HashMap<String, String> getRegSupplierLinkMan(long supplierId) {
        HashMap<String, String> result = new HashMap<>();
        DynamicObject supplier = kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(supplierId, "src_supplier");
        if (supplier != null) {
            for (String field : new String[] {"linkman", "duty", "phone", "email", "address"}) {
                result.put(field, supplier.getString(field));
            }
        }
        return result;
    }
}

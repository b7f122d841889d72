// Replacement of the sourcing platform module's supplier filters: the suppliers an F7 offers are
// narrowed by the supplier filter scheme saved under the filter key (src_supplierfilter) and the
// extension filters registered under it.
package kd.scm.pds.common.supplierfilter;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.extfilter.ExtFilterUtils;

public class SupplierFilterUtils {

    /** The kind of supplier invited (the application's parameter "suppliertype"), null where not set. */
    public static String inviteSupplierType() {
        Object type = ParamUtil.getParamObj("0DUM2+6E41IA", "suppliertype");
        return type == null || type.toString().isEmpty() ? null : type.toString();
    }

    /** The F7 offers only the suppliers that the filters of the key let through for the bill. */
    public static void setSupplierF7Filter(BeforeF7SelectEvent evt, DynamicObject billObj, String filterKey, Map<String, Object> paramMap) {
        Map<String, Object> params = paramMap == null ? new java.util.HashMap<>() : new java.util.HashMap<>(paramMap);
        params.put("billobj", billObj);
        QFilter filter = ExtFilterUtils.getExtQFilters("src_supplierfilter", filterKey, null, params);
        if (filter != null) {
            ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters().add(filter);
        }
    }
}

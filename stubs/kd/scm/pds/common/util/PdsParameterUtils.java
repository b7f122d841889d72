// Replacement of the sourcing platform module's parameters.
package kd.scm.pds.common.util;

import java.util.HashSet;
import java.util.Set;

import kd.scm.common.util.ParamUtil;

public class PdsParameterUtils {

    /** The decision results of a winning supplier: 1, 2, 5, 6 and 7. */
    public static Set<String> getResultValueSet() {
        Set<String> values = new HashSet<>();
        for (String value : new String[] {"1", "2", "5", "6", "7"}) {
            values.add(value);
        }
        return values;
    }

    /** The decision results whose suppliers share the order ratio: won ("1") and won in part ("3"). */
    public static Set<String> getOrderRatioResultValueSet() {
        Set<String> values = new HashSet<>();
        values.add("1");
        values.add("3");
        return values;
    }

    /** Whether the bill's source type (its flow configuration) invites the suppliers by parameter. */
    public static boolean isInviteByParam(kd.bos.entity.datamodel.IDataModel model) {
        kd.bos.dataentity.entity.DynamicObject srcType = model.getDataEntity().getDynamicObject("srctype");
        return srcType != null && srcType.getBoolean("isinvitebyparam");
    }

    /**
     * The fields a supplier's surplus is kept by: the supplier and those the sourcing parameter
     * "surplusfield" names (comma-separated).
     */
    public static Set<String> getSurplusFieldSet() {
        Set<String> fields = new HashSet<>();
        fields.add("supplier");
        Object declared = ParamUtil.getParamObj("0DUM2+6E41IA", "surplusfield");
        for (String field : declared == null ? new String[0] : declared.toString().split(",")) {
            fields.add(field.trim());
        }
        return fields;
    }

    /** The org F7 of the entity offers only the orgs the user holds permission on for it. */
    public static void setPermOrgFilter(kd.bos.form.field.events.BeforeF7SelectEvent evt, String entityName) {
        ((kd.bos.list.ListShowParameter) evt.getFormShowParameter()).getListFilterParameter()
                .setFilter(PdsCommonUtils.setOrgFilter("id", entityName));
    }
}

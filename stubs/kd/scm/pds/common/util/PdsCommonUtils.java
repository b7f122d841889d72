// Replacement of the sourcing platform module's common helpers: conversions and form checks.
package kd.scm.pds.common.util;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public class PdsCommonUtils {

    /** A number, a numeric text or an object's id as a long; anything empty is 0. */
    public static long object2Long(Object value) {
        if (value instanceof DynamicObject) {
            return object2Long(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return 0L;
        }
        return Long.parseLong(value.toString().trim());
    }

    /** The value as text, or the default when it is null. */
    public static String object2String(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    /** Whether the view is an open bill. */
    public static boolean isValidBillType(IFormView view) {
        return view instanceof IBillView;
    }
}

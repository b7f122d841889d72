// Replacement of the sourcing platform module's parameters.
package kd.scm.pds.common.util;

import java.util.HashSet;
import java.util.Set;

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
}

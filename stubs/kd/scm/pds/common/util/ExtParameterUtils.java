// Replacement of the sourcing platform module's extension parameters: a value a configuration
// object (such as a source flow's configuration) holds under a parameter's number.
package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

public class ExtParameterUtils {

    /** The value the configuration object holds under the number, or the default when it holds none. */
    public static Object getExtParameterValueById(String entityName, long id, String number, Object defaultValue, long projectId) {
        for (DynamicObject config : Store.select(entityName, new QFilter("id", "=", id).toArray())) {
            Object value = config.get(number);
            if (value != null) {
                return value;
            }
        }
        return defaultValue;
    }

    public static boolean convertToBoolen(Object value) {
        return Values.toBoolean(value);
    }
}

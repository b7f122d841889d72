// Replacement of the sourcing platform module's extension parameters: a value a configuration
// object (such as a source flow's configuration) holds under a parameter's number.
package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ExtParameterUtils {

    /** The value the configuration object holds under the number, or the default when it holds none. */
    public static Object getExtParameterValueById(String entityName, long id, String number, Object defaultValue, long projectId) {
        DynamicObject config = BusinessDataServiceHelper.loadSingle(id, entityName);
        Object value = config == null ? null : config.get(number);
        return value == null ? defaultValue : value;
    }

    /** A value as a boolean: true, a non-zero number or the text "true" / "1". */
    public static boolean convertToBoolen(Object value) {
        return PdsCommonUtils.object2Boolean(value);
    }

    /** The value the configuration object of that number holds under the parameter, or the default. */
    public static Object getExtParameterValueByNumber(String entityName, String number, String parameter, Object defaultValue) {
        DynamicObject config = BusinessDataServiceHelper.loadSingle(entityName, parameter,
                new kd.bos.orm.query.QFilter("number", "=", number).toArray());
        Object value = config == null ? null : config.get(parameter);
        return value == null ? defaultValue : value;
    }
}

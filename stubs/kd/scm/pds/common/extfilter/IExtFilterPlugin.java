// Replacement of the sourcing platform module's extension filter plug-in: it gives a filter for the
// context; ExtFilterUtils runs those registered under a number.
package kd.scm.pds.common.extfilter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public interface IExtFilterPlugin<T extends ExtFilterContext> extends Serializable {

    /** The filter as a map: "qfilter" the filter; an empty map adds no condition. */
    Map<String, Object> getQFilter(T context);

    /** The map of a filter: "qfilter" the filter and, when given, "extvalue" a value beside it. */
    default Map<String, Object> getQFilterMap(QFilter qfilter, Object extValue) {
        Map<String, Object> map = new HashMap<>(2);
        map.put("qfilter", qfilter);
        if (extValue != null) {
            map.put("extvalue", extValue);
        }
        return map;
    }
}

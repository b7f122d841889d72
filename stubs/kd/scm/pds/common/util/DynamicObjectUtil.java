// Replacement of the sourcing platform module's data entity helpers: those of the common module, and
// the ids a multi-reference value holds.
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DynamicObjectUtil extends kd.scm.common.util.DynamicObjectUtil {

    /** The ids of the objects the rows of a multi-reference value hold, in order; null for no value. */
    public static List<Long> getMulId(DynamicObjectCollection rows) {
        if (rows == null) {
            return null;
        }
        List<Long> ids = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            DynamicObject obj = row.getDynamicObject("fbasedataid");
            if (obj != null) {
                ids.add(obj.getLong("id"));
            }
        }
        return ids;
    }
}

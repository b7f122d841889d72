// Replacement of the sourcing platform module's multi-reference helpers.
package kd.scm.pds.common.util;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class MultiBasedataUtils {

    /** The ids of the objects a multi-reference field of the object holds. */
    public static Set<Long> getBasedataIdSet(DynamicObject obj, String field) {
        Set<Long> ids = new HashSet<>();
        for (DynamicObject row : obj.getDynamicObjectCollection(field)) {
            long id = row.getLong("fbasedataid.id");
            if (id != 0L) {
                ids.add(id);
            }
        }
        return ids;
    }
}

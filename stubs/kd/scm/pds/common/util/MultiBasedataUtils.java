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

    /** Sets a multi-reference field of the model's data to the objects of those ids. */
    public static void setMultiBasedataForModel(kd.bos.entity.datamodel.IDataModel model, Set<Long> ids, String field) {
        model.setValue(field, ids.toArray());
    }

    /** Sets a multi-reference field of the row to the objects of those ids (of the entity the data file declares for the field). */
    public static void setMultiBasedataForEntryRow(DynamicObject row, Set<Long> ids, String field) {
        String entity = kd.bos.standin.Store.mulEntity(row.getDataEntityType().getName(), field);
        kd.bos.dataentity.entity.DynamicObjectCollection rows = row.getDynamicObjectCollection(field);
        rows.clear();
        for (Long id : ids) {
            DynamicObject target = kd.bos.standin.Store.reference(entity, id);
            if (target != null) {
                rows.addNew().set("fbasedataid", target);
            }
        }
    }
}

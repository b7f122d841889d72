// Replacement of the sourcing platform module's tender supplier helpers (rows of the tender
// supplier entry "entryentity").
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.EntryGrid;
import kd.scm.pds.common.extplugin.ExtPluginContext;

public class TenderSupplierUtils {

    /** Whether some row is not yet handled: its flag field is off. */
    public static boolean isExistsUnHandleTenderSupplier(DynamicObjectCollection rows, String isHandleField) {
        return rows.stream().anyMatch(row -> !row.getBoolean(isHandleField));
    }

    /** The rows of the entry that are selected in its grid, in the grid's order; none when nothing is selected. */
    public static List<DynamicObject> getSelectedRowDatas(ExtPluginContext context) {
        EntryGrid grid = context.getView().getControl("entryentity");
        DynamicObjectCollection rows = context.getView().getModel().getEntryEntity("entryentity");
        List<DynamicObject> selected = new ArrayList<>();
        for (int index : grid.getSelectRows()) {
            selected.add(rows.get(index));
        }
        return selected;
    }
}

// Replacement of the sourcing platform module's grid colouring.
package kd.scm.pds.common.util;

import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.EntryGrid;

public class GridColorStyleUtils {

    /** The rows whose field (a reference's id, or a value) is among the values of the request take its colour. */
    public static void setGridRowColor(GridColorStyleData data) {
        DynamicObjectCollection rows = data.getView().getModel().getEntryEntity(data.getEntryName());
        int[] matching = IntStream.range(0, rows.size()).filter(i -> {
            Object value = rows.get(i).get(data.getFieldName());
            return data.getCondition().contains(String.valueOf(PdsCommonUtils.object2String(
                    value instanceof kd.bos.dataentity.entity.DynamicObject ? ((kd.bos.dataentity.entity.DynamicObject) value).getPkValue() : value, "")));
        }).toArray();
        if (matching.length > 0) {
            ((EntryGrid) data.getView().getControl(data.getEntryName())).setRowBackcolor(data.getBackColor(), matching);
        }
    }
}

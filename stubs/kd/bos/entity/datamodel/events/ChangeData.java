// Stand-in for the host platform's record of one changed value.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObject;

public class ChangeData {

    private final DynamicObject dataEntity;
    private final int rowIndex;
    private final Object newValue;
    private Object oldValue;

    public ChangeData(int rowIndex, Object newValue) {
        this(null, rowIndex, newValue);
    }

    public ChangeData(DynamicObject dataEntity, int rowIndex, Object newValue) {
        this.dataEntity = dataEntity;
        this.rowIndex = rowIndex;
        this.newValue = newValue;
    }

    /** A change of the value held before. */
    public ChangeData(DynamicObject dataEntity, int rowIndex, Object oldValue, Object newValue) {
        this(dataEntity, rowIndex, newValue);
        this.oldValue = oldValue;
    }

    public Object getOldValue() {
        return oldValue;
    }

    /** The object (the bill or an entry row) whose value changed. */
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public Object getNewValue() {
        return newValue;
    }
}

// Stand-in for the host platform's list control of bills: its entity and the rows the user selects.
package kd.bos.list;

import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

public class BillList extends Control {

    private final EntityType entityType;
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private ListSelectedRow currentSelectedRowInfo;

    public BillList(String key, String entityId) {
        super(key);
        this.entityType = new EntityType(entityId);
    }

    public String getBillFormId() {
        return entityType.getName();
    }

    public String getEntityId() {
        return entityType.getName();
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** The host's part: the user ticks these rows; the first becomes the current row. */
    public void setSelectedRows(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
        this.currentSelectedRowInfo = selectedRows.isEmpty() ? null : selectedRows.get(0);
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentSelectedRowInfo;
    }

    /** The host's part: the user focuses a row (by clicking in it). */
    public void setCurrentSelectedRowInfo(ListSelectedRow row) {
        this.currentSelectedRowInfo = row;
    }
}

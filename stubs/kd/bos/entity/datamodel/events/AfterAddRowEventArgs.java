// Stand-in for the host platform's event after an entry row is added.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.RowDataEntity;

public class AfterAddRowEventArgs {

    private final IDataEntityProperty entryProp;
    private final RowDataEntity[] rowDataEntities;

    public AfterAddRowEventArgs() {
        this(null, new RowDataEntity[0]);
    }

    public AfterAddRowEventArgs(IDataEntityProperty entryProp, RowDataEntity[] rowDataEntities) {
        this.entryProp = entryProp;
        this.rowDataEntities = rowDataEntities;
    }

    /** The entry the rows were added to. */
    public IDataEntityProperty getEntryProp() {
        return entryProp;
    }

    /** The rows added. */
    public RowDataEntity[] getRowDataEntities() {
        return rowDataEntities;
    }

    /** The index of the (first) row added, -1 if none. */
    public int getInsertRow() {
        return rowDataEntities.length == 0 ? -1 : rowDataEntities[0].getRowIndex();
    }
}

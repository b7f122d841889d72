// Stand-in for the host platform's row a user selects in a list: its primary key.
package kd.bos.entity.datamodel;

public class ListSelectedRow {

    private Object primaryKeyValue;

    private Object entryPrimaryKeyValue;

    public ListSelectedRow() {
    }

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setPrimaryKeyValue(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    /** The entry whose row was picked (the stand-in does not keep it: the row's key alone names the row). */
    public void setEntryEntityKey(String entryEntityKey) {
    }

    public Object getEntryPrimaryKeyValue() {
        return entryPrimaryKeyValue;
    }

    public void setEntryPrimaryKeyValue(Object entryPrimaryKeyValue) {
        this.entryPrimaryKeyValue = entryPrimaryKeyValue;
    }
}

// Stand-in for the host platform's entry collection: the rows of one entry, all of one row type.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType itemType;

    /** An empty collection whose row type is not yet known. */
    public DynamicObjectCollection() {
        this(null);
    }

    public DynamicObjectCollection(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    /** An empty collection of those rows, belonging to the parent given. */
    public DynamicObjectCollection(DynamicObjectType itemType, Object parent) {
        this(itemType);
    }

    public DynamicObjectType getDynamicObjectType() {
        return itemType;
    }

    /** A new row; it starts with the values the data file declares for rows of the entry ("$defaults" "ENTRY.field"). */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(itemType);
        if (itemType != null) {
            kd.bos.standin.Store.defaults(itemType.getName()).forEach(row::set);
        }
        add(row);
        return row;
    }

    public int getRowCount() {
        return size();
    }
}

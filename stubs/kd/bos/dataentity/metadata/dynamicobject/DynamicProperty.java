// Stand-in for the host platform's property of a dynamic type; an entry property knows its row type.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private String name;
    private DynamicObjectType itemType;
    private DynamicObjectType parent;

    public void setName(String name) {
        this.name = name;
    }

    public DynamicProperty(String name) {
        this.name = name;
    }

    public DynamicProperty(String name, DynamicObjectType parent) {
        this.name = name;
        this.parent = parent;
    }

    /** The type that holds the property (an entry's row type for an entry field). */
    @Override
    public DynamicObjectType getParent() {
        return parent;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The row type when the property is an entry, else null. */
    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }
}

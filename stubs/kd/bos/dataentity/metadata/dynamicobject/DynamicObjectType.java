// Stand-in for the host platform's entity type: its name and the properties seen on its objects.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String propertyName) {
        return properties.get(propertyName);
    }

    public DynamicProperty addProperty(String propertyName) {
        return properties.computeIfAbsent(propertyName, name -> new DynamicProperty(name, this));
    }

    /** The row type of an entry property (a sub-entry's in an entry row), created on first use. */
    public DynamicObjectType getItemType(String entryName) {
        DynamicProperty property = addProperty(entryName);
        if (property.getItemType() == null) {
            property.setItemType(this instanceof kd.bos.entity.EntryType ? new kd.bos.entity.SubEntryType(entryName)
                    : new kd.bos.entity.EntryType(entryName));
        }
        return property.getItemType();
    }

    /** The entry property whose rows hold the property, or null. */
    public String findEntryOf(String propertyName) {
        for (DynamicProperty property : properties.values()) {
            if (property.getItemType() != null && property.getItemType().getProperty(propertyName) != null) {
                return property.getName();
            }
        }
        return null;
    }
}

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

    /**
     * The property typed by a value it holds, as the host's metadata types a field: an object makes
     * it a reference (base data) field, a date a date field.
     */
    public DynamicProperty typeProperty(DynamicProperty property, Object value) {
        if (property.getClass() == DynamicProperty.class
                && (value instanceof kd.bos.dataentity.entity.DynamicObject || value instanceof java.util.Date)) {
            DynamicProperty typed = value instanceof java.util.Date ? new kd.bos.entity.property.DateTimeProp(property.getName(), this)
                    : new kd.bos.entity.property.BasedataProp(property.getName(), this);
            typed.setItemType(property.getItemType());
            properties.put(property.getName(), typed);
            property = typed;
        }
        if (property instanceof kd.bos.entity.property.DateTimeProp && value instanceof java.util.Date) {
            ((kd.bos.entity.property.DateTimeProp) property).seen((java.util.Date) value);
        }
        return property;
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

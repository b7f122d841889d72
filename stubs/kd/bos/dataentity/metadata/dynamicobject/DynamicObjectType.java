// Stand-in for the host platform's entity type: its name and the properties seen on its objects.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObjectType {

    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map<String, DynamicProperty> getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String propertyName) {
        return properties.get(propertyName);
    }

    public DynamicProperty addProperty(String propertyName) {
        return properties.computeIfAbsent(propertyName, DynamicProperty::new);
    }

    /** The row type of an entry property, created on first use. */
    public DynamicObjectType getItemType(String entryName) {
        DynamicProperty property = addProperty(entryName);
        if (property.getItemType() == null) {
            property.setItemType(new DynamicObjectType(entryName));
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

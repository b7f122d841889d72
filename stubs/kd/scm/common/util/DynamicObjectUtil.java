// Replacement of the supplier-relationship common module's data entity helpers.
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryGrid;
import kd.bos.servicehelper.MetadataServiceHelper;

public class DynamicObjectUtil {

    /**
     * The fields of the entity as a query's select list: its header fields and, with entries, each
     * entry field as "entry.field".
     */
    public static String getSelectfields(String entityName, boolean withEntry) {
        StringJoiner fields = new StringJoiner(",");
        DynamicObjectType type = MetadataServiceHelper.getDataEntityType(entityName);
        for (DynamicProperty property : type.getProperties().values()) {
            if (property.getItemType() == null || property.getItemType().getProperty("fbasedataid") != null) {
                fields.add(property.getName());
            } else if (withEntry) {
                for (String field : property.getItemType().getProperties().keySet()) {
                    fields.add(property.getName() + "." + field);
                }
            }
        }
        return fields.toString();
    }

    /** The select list with the fields of the entity's entry added as "entry.field" (the entry's id too). */
    public static String getEntrySelectfields(String selectFields, String entityName, String entryKey, boolean withSubEntry) {
        StringJoiner fields = new StringJoiner(",");
        if (selectFields != null && !selectFields.isEmpty()) {
            fields.add(selectFields);
        }
        fields.add(entryKey + ".id");
        DynamicProperty entry = MetadataServiceHelper.getDataEntityType(entityName).getProperty(entryKey);
        if (entry != null && entry.getItemType() != null) {
            for (DynamicProperty property : entry.getItemType().getProperties().values()) {
                if (property.getItemType() == null || withSubEntry) {
                    fields.add(entryKey + "." + property.getName());
                }
            }
        }
        return fields.toString();
    }

    /** The fields the grid shows: the fields of its entry's rows. */
    public static List<String> getContainerProperties(EntryGrid grid) {
        return new ArrayList<>(grid.getEntryType().getProperties().keySet());
    }

    /** The keys of the fields a container (a panel) of the form holds. */
    public static List<String> getContainerProperties(Container container) {
        return container.getItemKeys();
    }

    /** The names of all the fields of the object. */
    public static List<String> getDynamicAllProperties(DynamicObject obj) {
        return new ArrayList<>(obj.getDataEntityType().getProperties().keySet());
    }

    /** The names of the fields of the entity itself (its header), entries left out. */
    public static List<String> getEntryentityProperties(DynamicObjectType type) {
        List<String> properties = new ArrayList<>();
        type.getProperties().values().stream().filter(p -> p.getItemType() == null).forEach(p -> properties.add(p.getName()));
        return properties;
    }
}

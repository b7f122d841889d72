// Stand-in for the host platform's type of a bill or form entity: the type the store gives each entity.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.standin.Store;

public class MainEntityType extends EntityType {

    public MainEntityType(String name) {
        super(name);
    }

    /**
     * A copy of the type that a form may add properties to: its properties, and a copy of each
     * entry's row type.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        MainEntityType copy = new MainEntityType(getName());
        getProperties().forEach((name, property) -> {
            kd.bos.dataentity.metadata.dynamicobject.DynamicProperty added = copy.addProperty(name);
            if (property.getItemType() != null) {
                EntryType rows = new EntryType(property.getItemType().getName());
                property.getItemType().getProperties().forEach(rows.getProperties()::put);
                added.setItemType(rows);
            }
        });
        return copy;
    }

    /** The entity and its entries' row types, by name. */
    public java.util.Map<String, EntityType> getAllEntities() {
        java.util.Map<String, EntityType> entities = new java.util.LinkedHashMap<>();
        entities.put(getName(), this);
        getProperties().forEach((name, property) -> {
            if (property.getItemType() instanceof EntityType) {
                entities.put(name, (EntityType) property.getItemType());
            }
        });
        return entities;
    }

    /** The application of the entity: its key's prefix ("src" of "src_project"). */
    public String getAppId() {
        return getName().split("_")[0];
    }

    /** The entity's name as the data file's "$captions" declare it, else its key. */
    public LocaleString getDisplayName() {
        return new LocaleString(Store.caption(getName()));
    }

    /** The property of that name on the entity or on the rows of one of its entries, or null. */
    public kd.bos.dataentity.metadata.dynamicobject.DynamicProperty findProperty(String name) {
        kd.bos.dataentity.metadata.dynamicobject.DynamicProperty property = getProperty(name);
        String entry = property == null ? findEntryOf(name) : null;
        return entry == null ? property : getItemType(entry).getProperty(name);
    }
}

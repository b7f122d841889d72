// Stand-in for the host platform's type of an entry's rows.
package kd.bos.entity;

public class EntryType extends EntityType {

    public EntryType(String name) {
        super(name);
    }

    /** The rows of the entry hold the property too. */
    public void registerSimpleProperty(kd.bos.dataentity.metadata.dynamicobject.DynamicProperty property) {
        getProperties().put(property.getName(), property);
    }
}

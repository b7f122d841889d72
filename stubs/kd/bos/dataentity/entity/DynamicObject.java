// Stand-in for the host platform's data entity: values held by property name; a dotted name walks
// referenced objects.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.standin.Values;

public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    private DataEntityState dataEntityState;

    public DataEntityState getDataEntityState() {
        if (dataEntityState == null) {
            dataEntityState = new DataEntityState();
        }
        return dataEntityState;
    }

    public Object getPkValue() {
        Object id = get("id");
        return id == null ? Long.valueOf(0L) : id;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        DynamicProperty property = type.getProperty(name);
        if (property != null && property.getItemType() != null) {
            return getDynamicObjectCollection(name);
        }
        String ref = name.endsWith("_id") ? name.substring(0, name.length() - 3) : null;
        if (ref != null && values.get(ref) instanceof DynamicObject) {
            return ((DynamicObject) values.get(ref)).getPkValue();
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        // A name the object's type does not hold gives null here (0 for a field the store treats
        // as an integer), where the platform's object throws for an unknown property.
        return kd.bos.standin.Store.isInteger(name) ? Integer.valueOf(0) : null;
    }

    /**
     * The value at that place of the object's type: place 0 is its key, then its other properties
     * in the order they were first set (a multi-reference row's place 1 is the object it holds).
     */
    public Object get(int index) {
        java.util.List<String> names = new java.util.ArrayList<>();
        names.add("id");
        type.getProperties().keySet().stream().filter(name -> !"id".equals(name)).forEach(names::add);
        return index == 0 ? getPkValue() : get(names.get(index));
    }

    public void set(String name, Object value) {
        if (value instanceof Long && kd.bos.standin.Store.isInteger(name)) {
            value = ((Long) value).intValue();
        }
        String refEntity = value instanceof Number && type instanceof kd.bos.entity.EntityType
                ? kd.bos.standin.Store.refEntity(type.getName(), name) : null;
        if (refEntity != null) {
            // a declared reference field of an entity holds the object of the id given
            value = kd.bos.standin.Store.reference(refEntity, value);
        }
        values.put(name, value);
        // Setting an unknown name adds it to the type in this stub, where the platform's object
        // rejects a property its type does not declare.
        DynamicProperty property = type.typeProperty(type.addProperty(name), value);
        if (value instanceof DynamicObjectCollection && property.getItemType() == null) {
            property.setItemType(((DynamicObjectCollection) value).getDynamicObjectType());
        }
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperty(name) != null;
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value instanceof DynamicObject ? String.valueOf(Values.toLong(value))
                : Values.format(value);
    }

    public int getInt(String name) {
        return (int) Values.toLong(get(name));
    }

    public long getLong(String name) {
        return Values.toLong(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        return Values.toBigDecimal(get(name));
    }

    public boolean getBoolean(String name) {
        return Values.toBoolean(get(name));
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        if (value == null && name.indexOf('.') > 0) {
            value = get(name);
        }
        if (value == null) {
            value = new DynamicObjectCollection(type.getItemType(name));
            values.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    @Override
    public String toString() {
        return Values.format(this);
    }
}

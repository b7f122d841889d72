// Stand-in for the host platform's business data service: whole objects read from the store.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class BusinessDataServiceHelper {

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> rows = Store.select(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The stored object of the entity with that id, or null. */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        return loadSingle(entityName, null, new QFilter("id", "=", pk).toArray());
    }

    /** The stored object of the entity with that id (the properties asked for are all read), or null. */
    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }

    /** A new, unsaved object of the entity. */
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(Store.type(entityName));
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return Store.select(entityName, filters).toArray(new DynamicObject[0]);
    }

    /** The order is a list of fields, each optionally followed by asc or desc. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.sort(Store.select(entityName, filters), orderBy).toArray(new DynamicObject[0]);
    }

    /** The stored object of that id of the entity of the type, or null. */
    public static DynamicObject loadSingle(Object pk, kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type) {
        return loadSingle(pk, type.getName());
    }

    /** The stored objects of those ids of the entity of the type. */
    public static DynamicObject[] load(Object[] pks, kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type) {
        return load(type.getName(), null, new QFilter("id", "in", java.util.Arrays.asList(pks)).toArray());
    }

    /** The host's cache of loaded objects of that type is dropped; the stand-in loads from the store each time and keeps none. */
    public static void removeCache(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type) {
    }

    /** The stored objects of the entity that meet the filters, by their ids. */
    public static java.util.Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        java.util.Map<Object, DynamicObject> objects = new java.util.LinkedHashMap<>();
        for (DynamicObject obj : Store.select(entityName, filters)) {
            objects.put(obj.getPkValue(), obj);
        }
        return objects;
    }
}

// Stand-in for the host platform's cache of entity metadata: an entity is described by what the store holds for it.
package kd.bos.entity;

import kd.bos.standin.Store;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityName) {
        return (MainEntityType) Store.type(entityName);
    }
}

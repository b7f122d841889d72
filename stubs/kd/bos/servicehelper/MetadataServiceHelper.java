// Stand-in for the host platform's metadata service: an entity is described by what the store holds for it.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.standin.Store;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entityKey) {
        return (MainEntityType) Store.type(entityKey);
    }
}

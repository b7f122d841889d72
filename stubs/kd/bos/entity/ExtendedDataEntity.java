// Stand-in for the host platform's wrapper of a bill handed to an operation or a conversion.
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {

    private final DynamicObject dataEntity;
    private final Map<String, Object> values = new HashMap<>();

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /** A value the host keeps beside the bill (a conversion's "ConvertSource": the source bills). */
    public Object getValue(String name) {
        return values.containsKey(name) ? values.get(name) : dataEntity.get(name);
    }

    public void setValue(String name, Object value) {
        values.put(name, value);
    }
}

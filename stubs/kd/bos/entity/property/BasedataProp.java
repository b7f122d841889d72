// Stand-in for the host platform's property of a reference (base data) field: a field whose value is an object.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {

    public BasedataProp(String name, DynamicObjectType parent) {
        super(name, parent);
    }
}

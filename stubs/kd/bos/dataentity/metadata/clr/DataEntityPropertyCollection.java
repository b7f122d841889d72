// Stand-in for the host platform's properties of an entity type: by name, and iterated as properties.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataEntityPropertyCollection extends LinkedHashMap<String, DynamicProperty> implements Iterable<IDataEntityProperty> {

    private static final long serialVersionUID = 1L;

    @Override
    public Iterator<IDataEntityProperty> iterator() {
        return new ArrayList<IDataEntityProperty>(values()).iterator();
    }
}

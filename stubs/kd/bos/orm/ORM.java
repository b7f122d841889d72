// Stand-in for the host's object-relational mapper: hands out primary keys from the store's sequence.
package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    /** The object (or entry row) gets the next id of the store. */
    public void setPrimaryKey(DynamicObject obj) {
        obj.set("id", Store.nextId());
    }
}

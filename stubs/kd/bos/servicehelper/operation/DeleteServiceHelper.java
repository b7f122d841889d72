// Stand-in for the host platform's delete service: the stored objects that meet the filters are removed.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class DeleteServiceHelper {

    /** Deletes the objects of the entity that meet the filters; returns how many. */
    public static int delete(String entityName, QFilter[] filters) {
        int count = 0;
        for (DynamicObject obj : Store.select(entityName, filters)) {
            Store.operate("delete", entityName, obj);
            count++;
        }
        return count;
    }
}

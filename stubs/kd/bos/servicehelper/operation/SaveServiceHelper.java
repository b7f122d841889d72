// Stand-in for the host platform's save service: objects are stored as they are.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            Store.operate("save", obj.getDataEntityType().getName(), obj);
        }
        return objs;
    }
}

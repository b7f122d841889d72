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
}

// Stand-in for the host platform's operation service: the generic operations act on the store (save
// stores, submit/audit/unaudit set billstatus B/C/A and store, delete removes); any other key succeeds.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.standin.HostRunner;
import kd.bos.standin.Store;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        for (DynamicObject obj : dataEntities) {
            Store.operate(operationKey, entityNumber, obj);
        }
        HostRunner.print("success: " + operationKey + " " + entityNumber);
        return new OperationResult();
    }

    /** The operation on the stored objects of those ids. */
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pkIds,
            OperateOption option) {
        return executeOperate(operationKey, entityNumber, Store.select(entityNumber,
                new kd.bos.orm.query.QFilter("id", "in", pkIds).toArray()).toArray(new DynamicObject[0]), option);
    }
}

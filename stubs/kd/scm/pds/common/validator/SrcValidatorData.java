// Replacement of the sourcing platform module's validator data: the bill checked, the operation,
// and what the validators report (success, message, the packages concerned).
package kd.scm.pds.common.validator;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class SrcValidatorData {

    private DynamicObject billObj;
    private boolean succed;
    private String operation;
    private String message;
    private Set<Long> packageIds;

    public DynamicObject getBillObj() {
        return billObj;
    }

    public void setBillObj(DynamicObject billObj) {
        this.billObj = billObj;
    }

    public void setSucced(boolean succed) {
        this.succed = succed;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Set<Long> getPackageIds() {
        return packageIds;
    }

    public void setPackageIds(Set<Long> packageIds) {
        this.packageIds = packageIds;
    }
}

// Stand-in for the host platform's parameters of a bill to show.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

    private Object pkId;
    private BillOperationStatus status;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public BillOperationStatus getStatus() {
        return status;
    }

    public void setStatus(BillOperationStatus status) {
        this.status = status;
    }

    /** The status as a form status: adding a new bill, editing or viewing one. */
    public void setStatus(OperationStatus status) {
        this.status = BillOperationStatus.valueOf(status.name());
    }

    public void setBillStatus(BillOperationStatus status) {
        this.status = status;
    }

    /** The status the bill is opened in. */
    public BillOperationStatus getBillStatus() {
        return status;
    }
}

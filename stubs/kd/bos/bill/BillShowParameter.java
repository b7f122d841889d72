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

    public void setStatus(BillOperationStatus status) {
        setBillStatus(status);
    }

    /** The status as a form status: adding a new bill, editing or viewing one. */
    @Override
    public void setStatus(OperationStatus status) {
        super.setStatus(status);
        this.status = BillOperationStatus.valueOf(status.name());
    }

    public void setBillStatus(BillOperationStatus status) {
        this.status = status;
        for (OperationStatus formStatus : OperationStatus.values()) {
            if (status != null && formStatus.name().equals(status.name())) {
                super.setStatus(formStatus);
            }
        }
    }

    /** The status the bill is opened in. */
    public BillOperationStatus getBillStatus() {
        return status;
    }
}

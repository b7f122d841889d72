// Stand-in host: the view of an open bill.
package kd.bos.standin;

import kd.bos.bill.IBillView;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class BillView extends FormView implements IBillView {

    public BillView(FormShowParameter showParameter, IFormView parentView) {
        super(showParameter, parentView);
    }

    @Override
    public void setBillStatus(kd.bos.bill.BillOperationStatus status) {
        HostRunner.print("billStatus: " + status);
    }
}

// Stand-in for the host platform's bill view.
package kd.bos.bill;

import kd.bos.form.IFormView;

public interface IBillView extends IFormView {

    /** The bill is shown in that status (its buttons and locks follow it). */
    void setBillStatus(BillOperationStatus status);
}

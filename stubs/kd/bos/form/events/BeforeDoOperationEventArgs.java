// Stand-in for the host platform's event before a form operation; its source is the operation.
package kd.bos.form.events;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class BeforeDoOperationEventArgs extends CancelEventArgs {

    private static final long serialVersionUID = 1L;

    private String cancelMessage;
    private ListSelectedRowCollection listSelectedData = new ListSelectedRowCollection();

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }

    /** The rows selected in the list the operation runs on (empty on a form). */
    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }

    public void setListSelectedData(ListSelectedRowCollection listSelectedData) {
        this.listSelectedData = listSelectedData;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}

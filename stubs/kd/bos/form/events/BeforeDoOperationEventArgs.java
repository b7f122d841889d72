// Stand-in for the host platform's event before a form operation; its source is the operation.
package kd.bos.form.events;

public class BeforeDoOperationEventArgs extends CancelEventArgs {

    private static final long serialVersionUID = 1L;

    private String cancelMessage;

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}

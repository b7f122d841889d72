// Stand-in for the host platform's event before a form closes; cancel keeps it open.
package kd.bos.form.events;

public class BeforeClosedEvent extends CancelEventArgs {

    private static final long serialVersionUID = 1L;

    public BeforeClosedEvent(Object source) {
        super(source);
    }
}

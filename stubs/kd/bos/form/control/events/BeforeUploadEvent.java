// Stand-in for the host platform's event before the user's file is uploaded; cancel stops it.
package kd.bos.form.control.events;

import kd.bos.form.events.CancelEventArgs;

public class BeforeUploadEvent extends CancelEventArgs {

    private static final long serialVersionUID = 1L;

    public BeforeUploadEvent(Object source) {
        super(source);
    }
}

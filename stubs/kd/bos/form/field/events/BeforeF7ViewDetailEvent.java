// Stand-in for the host platform's event before the referenced object of an F7 field is shown.
package kd.bos.form.field.events;

import kd.bos.form.events.CancelEventArgs;

public class BeforeF7ViewDetailEvent extends CancelEventArgs {

    private static final long serialVersionUID = 1L;

    private final Object pkId;

    public BeforeF7ViewDetailEvent(Object source, Object pkId) {
        super(source);
        this.pkId = pkId;
    }

    public Object getPkId() {
        return pkId;
    }
}

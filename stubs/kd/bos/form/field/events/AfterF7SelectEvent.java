// Stand-in for the host platform's event after a value is picked in an F7 list: its source is the field control.
package kd.bos.form.field.events;

import java.util.EventObject;

public class AfterF7SelectEvent extends EventObject {

    public AfterF7SelectEvent(Object source) {
        super(source);
    }
}

// Stand-in for the host platform's event of a count-down whose time is up; its source is the control.
package kd.bos.ext.form.control.events;

import java.util.EventObject;

public class CountDownEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public CountDownEvent(Object source) {
        super(source);
    }
}

// Stand-in for the host platform's event of a wizard step the user clicks; its value is the step's index.
package kd.bos.form.control.events;

import java.util.EventObject;

public class StepEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final int value;

    public StepEvent(Object source, int value) {
        super(source);
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

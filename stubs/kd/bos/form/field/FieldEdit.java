// Stand-in for the host platform's field control.
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.standin.HostRunner;

public class FieldEdit extends Control {

    public FieldEdit(String key) {
        super(key);
    }

    public void setMustInput(boolean mustInput) {
        HostRunner.print("mustInput: " + getKey() + "=" + mustInput);
    }
}

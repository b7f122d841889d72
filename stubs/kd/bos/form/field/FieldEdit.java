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

    /** The field the control shows: its own key. */
    public String getFieldKey() {
        return getKey();
    }

    /** Binds the control to another field (null: to none). */
    public void setFieldKey(String fieldKey) {
        HostRunner.print("fieldKey: " + getKey() + "=" + fieldKey);
    }

    public void setCaption(kd.bos.dataentity.entity.LocaleString caption) {
        HostRunner.print("caption: " + getKey() + "=" + caption);
    }
}

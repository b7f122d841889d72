// Stand-in for the host platform's check box field control.
package kd.bos.form.field;

public class CheckBoxEdit extends FieldEdit {

    public CheckBoxEdit() {
    }

    public CheckBoxEdit(String key) {
        super(key);
    }
}

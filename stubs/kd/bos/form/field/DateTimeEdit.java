// Stand-in for the host platform's date and time field control.
package kd.bos.form.field;

public class DateTimeEdit extends FieldEdit {

    public DateTimeEdit(String key) {
        super(key);
    }
}

// Stand-in for the host platform's attachment field control.
package kd.bos.form.field;

public class AttachmentEdit extends FieldEdit {

    public AttachmentEdit(String key) {
        super(key);
    }
}

// Stand-in for the host platform's user (F7) field control.
package kd.bos.form.field;

public class UserEdit extends BasedataEdit {

    public UserEdit(String key) {
        super(key);
    }
}

// Stand-in for the host platform's field of a form's design: its id, key and default value, which the
// stand-in does not keep (only the field's kind is read).
package kd.bos.metadata.entity.commonfield;

public class Field<T> {

    public void setId(String id) {
    }

    public void setKey(String key) {
    }

    public void setDefValue(Object defValue) {
    }
}

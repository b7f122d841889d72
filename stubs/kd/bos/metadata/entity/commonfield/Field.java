// Stand-in for the host platform's field of a form's design: its id, key and default value.
package kd.bos.metadata.entity.commonfield;

public class Field<T> {

    private String id;
    private String key;
    private Object defValue;

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDefValue(Object defValue) {
        this.defValue = defValue;
    }
}

// Stand-in for the host platform's field of a form's design: its id, key and default value.
package kd.bos.metadata.entity.commonfield;

public class Field<T> {

    private String id;
    private String key;
    private Object defValue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getDefValue() {
        return defValue;
    }

    public void setDefValue(Object defValue) {
        this.defValue = defValue;
    }
}

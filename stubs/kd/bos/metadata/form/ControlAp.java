// Stand-in for the host platform's control of a form's design: its id, key and caption; a container's
// controls are its items.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp<T> {

    private String id;
    private String key;
    private LocaleString name;
    private final List<ControlAp<?>> items = new ArrayList<>();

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

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }
}

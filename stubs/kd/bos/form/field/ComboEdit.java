// Stand-in for the host platform's combo field control; prints the options it is given.
package kd.bos.form.field;

import java.util.List;
import java.util.StringJoiner;

import kd.bos.standin.HostRunner;

public class ComboEdit extends FieldEdit {

    public ComboEdit(String key) {
        super(key);
    }

    public void setComboItems(List<ComboItem> items) {
        StringJoiner joiner = new StringJoiner(", ");
        if (items != null) {
            items.forEach(item -> joiner.add(item.getValue() + "=" + item.getCaption()));
        }
        HostRunner.print("comboItems: " + getKey() + " [" + joiner + "]");
    }
}

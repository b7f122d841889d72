// Stand-in for the host platform's entry grid of a form's design: its columns are its items.
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.CheckBoxEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.ControlAp;

public class EntryAp extends ControlAp<EntryGrid> {

    /** The grid as the client draws it: its id and its columns (id, key, caption). */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        List<Map<String, Object>> columns = new ArrayList<>();
        for (ControlAp<?> item : getItems()) {
            Map<String, Object> column = new LinkedHashMap<>();
            column.put("id", item.getId());
            column.put("key", item.getKey());
            column.put("caption", String.valueOf(item.getName()));
            columns.add(column);
        }
        control.put("id", getKey());
        control.put("columns", columns);
        return control;
    }

    /** The grid's run-time control: a field control for each column, of the kind of its field. */
    public EntryGrid buildRuntimeControl() {
        EntryGrid grid = new EntryGrid(getKey());
        for (ControlAp<?> item : getItems()) {
            Object field = item instanceof EntryFieldAp ? ((EntryFieldAp) item).getField() : null;
            FieldEdit edit = field instanceof CheckBoxField ? new CheckBoxEdit() : field instanceof TextField ? new TextEdit() : new FieldEdit();
            edit.setKey(item.getKey());
            edit.setEntryKey(getKey());
            grid.getItems().add(edit);
        }
        return grid;
    }
}

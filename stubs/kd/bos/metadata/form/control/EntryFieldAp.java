// Stand-in for the host platform's field column of an entry grid's design.
package kd.bos.metadata.form.control;

import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

public class EntryFieldAp extends ControlAp<FieldEdit> {

    private Field<?> field;

    public Field<?> getField() {
        return field;
    }

    public void setField(Field<?> field) {
        this.field = field;
    }

    /** Whether a change of the column fires the change events (the stand-in's model fires them for every field). */
    public void setFireUpdEvt(boolean fireUpdEvt) {
    }
}

// Stand-in for the host platform's field column of an entry grid's design.
package kd.bos.metadata.form.control;

import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

public class EntryFieldAp extends ControlAp<FieldEdit> {

    private Field<?> field;
    private boolean fireUpdEvt;

    public Field<?> getField() {
        return field;
    }

    public void setField(Field<?> field) {
        this.field = field;
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
        this.fireUpdEvt = fireUpdEvt;
    }
}

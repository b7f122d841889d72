// Stand-in for the host platform's field control.
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.standin.HostRunner;

public class FieldEdit extends Control {

    public FieldEdit(String key) {
        super(key);
    }

    /** A field control the plug-in makes at run time. */
    public FieldEdit() {
    }

    /** The entry whose grid shows the control (the stand-in does not keep it). */
    public void setEntryKey(String entryKey) {
    }

    /** The grid control of the entry: the stand-in's grid is keyed as its entry. */
    public void setEntryControlKey(String entryControlKey) {
    }

    /** The model the control edits (the stand-in does not keep it). */
    public void setModel(kd.bos.entity.datamodel.IDataModel model) {
    }

    public void setMustInput(boolean mustInput) {
        HostRunner.print("mustInput: " + getKey() + "=" + mustInput);
    }

    /** The field the control shows: its own key. */
    public String getFieldKey() {
        return getKey();
    }

    /** Binds the control to another field (null: to none). */
    public void setFieldKey(String fieldKey) {
        HostRunner.print("fieldKey: " + getKey() + "=" + fieldKey);
    }

    /** The property the control shows (its display name from "$captions"). */
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty() {
        return new kd.bos.dataentity.metadata.dynamicobject.DynamicProperty(getFieldKey());
    }

    public void setCaption(kd.bos.dataentity.entity.LocaleString caption) {
        HostRunner.print("caption: " + getKey() + "=" + caption);
    }
}

// Stand-in host: the data model of an open form; a user's or a plug-in's change fires propertyChanged.
package kd.bos.standin;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class FormModel extends AbstractFormDataModel {

    private final String entityId;
    private final DynamicObject data;
    private final FormView view;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int initDepth;

    public FormModel(String entityId, DynamicObject data, FormView view) {
        this.entityId = entityId;
        this.data = data;
        this.view = view;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    /** The entry whose rows hold the field, or null for a header field. */
    public String entryOf(String name) {
        return data.getDataEntityType().findEntryOf(name);
    }

    @Override
    public Object getValue(String name) {
        String entry = entryOf(name);
        return getValue(name, entry == null ? 0 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public Object getValue(String name, int row) {
        String entry = entryOf(name);
        if (entry == null) {
            return data.get(name);
        }
        return row < 0 ? null : getEntryEntity(entry).get(row).get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        String entry = entryOf(name);
        setValue(name, value, entry == null ? 0 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public void setValue(String name, Object value, int row) {
        String entry = entryOf(name);
        DynamicObject target = entry == null ? data : getEntryEntity(entry).get(row);
        Object oldValue = target.get(name);
        Object newValue = convert(target.getDataEntityType(), name, value);
        target.set(name, newValue);
        if (initDepth == 0 && !Values.format(oldValue).equals(Values.format(newValue))) {
            view.firePropertyChanged(new PropertyChangedArgs(target.getDataEntityType().addProperty(name),
                    new ChangeData[] {new ChangeData(row, newValue)}));
        }
    }

    /** A reference field takes the object of the id given; a multi-reference field one row per id. */
    private Object convert(DynamicObjectType type, String name, Object value) {
        String mulEntity = Store.mulEntity(entityId, name);
        if (mulEntity != null && !(value instanceof DynamicObjectCollection)) {
            DynamicObjectCollection rows = new DynamicObjectCollection(type.getItemType(name));
            Collection<?> ids = value == null ? Arrays.asList() : value instanceof Collection ? (Collection<?>) value
                    : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
            for (Object id : ids) {
                rows.addNew().set("fbasedataid", id instanceof DynamicObject ? id : Store.reference(mulEntity, id));
            }
            return rows;
        }
        String refEntity = Store.refEntity(entityId, name);
        if (refEntity != null && !(value instanceof DynamicObject)) {
            return Store.reference(refEntity, value);
        }
        return value;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        return data.getDynamicObjectCollection(entryName);
    }

    @Override
    public int getEntryRowCount(String entryName) {
        return getEntryEntity(entryName).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryName) {
        return currentRows.getOrDefault(entryName, getEntryRowCount(entryName) > 0 ? 0 : -1);
    }

    public void setEntryCurrentRowIndex(String entryName, int row) {
        currentRows.put(entryName, row);
    }

    @Override
    public int createNewEntryRow(String entryName) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        rows.addNew();
        setEntryCurrentRowIndex(entryName, rows.size() - 1);
        view.fireAfterAddRow(new AfterAddRowEventArgs());
        return rows.size() - 1;
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth--;
    }
}

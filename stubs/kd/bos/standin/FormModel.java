// Stand-in host: the data model of an open form; a user's or a plug-in's change fires propertyChanged.
package kd.bos.standin;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class FormModel extends AbstractFormDataModel {

    private final String entityId;
    private final DynamicObject data;
    private final FormView view;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int initDepth;
    private boolean dataChanged;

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

    @Override
    public kd.bos.entity.MainEntityType getDataEntityType() {
        return (kd.bos.entity.MainEntityType) Store.type(entityId);
    }

    @Override
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty(String name) {
        String entry = entryOf(name);
        return entry == null ? data.getDataEntityType().getProperty(name) : data.getDataEntityType().getItemType(entry).getProperty(name);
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

    /** A check box (a field the data files give true or false) reads false while unset. */
    @Override
    public Object getValue(String name, int row) {
        DynamicObjectCollection rows = rowsOf(name);
        Object value = rows == null ? data.get(name) : row < 0 || row >= rows.size() ? null : rows.get(row).get(name);
        return value == null && Store.isBoolean(name) ? Boolean.FALSE : value;
    }

    /**
     * The rows that hold the field: an entry's rows, or a sub-entry's rows under the current row of
     * its entry; null for a header field.
     */
    private DynamicObjectCollection rowsOf(String name) {
        String entry = entryOf(name);
        if (entry != null) {
            return getEntryEntity(entry);
        }
        for (DynamicProperty property : data.getDataEntityType().getProperties().values()) {
            String subEntry = property.getItemType() == null ? null : property.getItemType().findEntryOf(name);
            if (subEntry != null) {
                DynamicObject entryRow = getEntryRowEntity(property.getName(), getEntryCurrentRowIndex(property.getName()));
                return entryRow == null ? null : entryRow.getDynamicObjectCollection(subEntry);
            }
        }
        return null;
    }

    @Override
    public void setValue(String name, Object value) {
        String entry = entryOf(name);
        setValue(rowsOf(name), name, value, entry == null ? 0 : getEntryCurrentRowIndex(entry));
    }

    /** A row's field that no entry (nor the header) declares is refused: the data file's "$entries" names it. */
    @Override
    public void setValue(String name, Object value, int row) {
        DynamicObjectCollection rows = rowsOf(name);
        if (rows == null && !data.containsProperty(name)) {
            HostRunner.print("error: setValue " + name + " row " + row + ": no entry of " + entityId + " declares " + name + " (\"$entries\")");
            return;
        }
        setValue(rows, name, value, row);
    }

    /** The value of the field in that row of the rows given (null: the header). */
    void setValue(DynamicObjectCollection rows, String name, Object value, int row) {
        DynamicObject target = rows == null ? data : rows.get(row);
        Object oldValue = target.get(name);
        // a decimal field holds a decimal, and no empty value: clearing it gives 0
        boolean decimal = oldValue instanceof BigDecimal || value instanceof Number && Store.isDecimal(name);
        Object newValue = decimal && (value == null || value instanceof Number) ? Values.toBigDecimal(value)
                : convert(target.getDataEntityType(), name, value);
        target.set(name, newValue);
        if (initDepth == 0 && !Values.format(oldValue).equals(Values.format(newValue))) {
            view.firePropertyChanged(new PropertyChangedArgs(target.getDataEntityType().addProperty(name),
                    new ChangeData[] {new ChangeData(target, row, oldValue, newValue)}));
        }
    }

    /**
     * A reference field takes the object of the id given; a multi-reference field one row of its own
     * for each id, object or row (its fbasedataid) given.
     */
    private Object convert(DynamicObjectType type, String name, Object value) {
        String mulEntity = Store.mulEntity(entityId, name);
        if (mulEntity != null) {
            DynamicObjectCollection rows = new DynamicObjectCollection(type.getItemType(name));
            Collection<?> ids = value == null ? Arrays.asList() : value instanceof DynamicObjectCollection
                    ? ((DynamicObjectCollection) value).stream()
                            .map(row -> row.containsProperty("fbasedataid") ? row.get("fbasedataid") : row).collect(Collectors.toList())
                    : value instanceof Collection ? (Collection<?>) value
                    : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
            java.util.Set<Long> added = new java.util.HashSet<>();
            for (Object id : ids) {
                // a multi-reference field holds each object once; an id 0 is no object
                if (Values.toLong(id) != 0L && added.add(Values.toLong(id))) {
                    rows.addNew().set("fbasedataid", Store.reference(mulEntity, id));
                }
            }
            return rows;
        }
        String refEntity = Store.refEntity(entityId, name);
        if (refEntity != null && !(value instanceof DynamicObject) && !(value instanceof DynamicObjectCollection)) {
            return Store.reference(refEntity, value);
        }
        return value;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        // a sub-entry: its rows under the current row of the entry that holds it
        String holder = data.getDataEntityType().getProperties().containsKey(entryName) ? null : entryOf(entryName);
        DynamicObject entryRow = holder == null ? null : getEntryRowEntity(holder, getEntryCurrentRowIndex(holder));
        return entryRow != null ? entryRow.getDynamicObjectCollection(entryName) : data.getDynamicObjectCollection(entryName);
    }

    @Override
    public int getEntryRowCount(String entryName) {
        return getEntryEntity(entryName).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryName) {
        return currentRows.getOrDefault(entryName, getEntryRowCount(entryName) > 0 ? 0 : -1);
    }

    private final Map<String, String> currentFields = new HashMap<>();

    @Override
    public String getEntryCurrentFieldKey(String entryName) {
        return currentFields.get(entryName);
    }

    /** The host's part: the user is at that field of the entry. */
    public void setEntryCurrentFieldKey(String entryName, String field) {
        currentFields.put(entryName, field);
    }

    public void setEntryCurrentRowIndex(String entryName, int row) {
        currentRows.put(entryName, row);
    }

    @Override
    public int createNewEntryRow(String entryName) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        DynamicObject row = rows.addNew();
        setEntryCurrentRowIndex(entryName, rows.size() - 1);
        String holder = data.getDataEntityType().findEntryOf(entryName);
        DynamicObjectType type = holder == null ? data.getDataEntityType() : data.getDataEntityType().getItemType(holder);
        view.fireAfterAddRow(new AfterAddRowEventArgs(type.addProperty(entryName),
                new RowDataEntity[] {new RowDataEntity(rows.size() - 1, row)}));
        return rows.size() - 1;
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryName, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    @Override
    public void deleteEntryData(String entryName) {
        getEntryEntity(entryName).clear();
        currentRows.remove(entryName);
    }

    /** Deletes the rows; the plug-ins see beforeDeleteRow (cancel keeps them) and afterDeleteRow. */
    @Override
    public void deleteEntryRows(String entryName, int[] rows) {
        DynamicProperty entry = data.getDataEntityType().addProperty(entryName);
        BeforeDeleteRowEventArgs before = new BeforeDeleteRowEventArgs(entry, rows);
        view.fire(p -> p.beforeDeleteRow(before));
        if (before.isCancel()) {
            HostRunner.print("cancel: delrow " + entryName + " " + Arrays.toString(rows));
            return;
        }
        DynamicObjectCollection entryRows = getEntryEntity(entryName);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            entryRows.remove(sorted[i]);
        }
        currentRows.remove(entryName);
        AfterDeleteRowEventArgs after = new AfterDeleteRowEventArgs(entry, rows);
        view.fire(p -> p.afterDeleteRow(after));
    }

    @Override
    public int appendEntryRow(String entryName, int index, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        int at = index < 0 || index > rows.size() ? rows.size() : index;
        for (int i = 0; i < count; i++) {
            DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
            rows.add(at + i, row);
        }
        return at;
    }

    /** Appends one row for each row index set, with its values, as one batch (no change events). */
    @Override
    public void batchCreateNewEntryRow(String entryName, TableValueSetter values) {
        DynamicObjectCollection entryRows = getEntryEntity(entryName);
        for (Map<String, Object> rowValues : values.getRows().values()) {
            DynamicObject row = entryRows.addNew();
            rowValues.forEach((name, value) -> row.set(name, convert(row.getDataEntityType(), name, value)));
        }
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

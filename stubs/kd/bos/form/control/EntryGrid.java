// Stand-in for the host platform's entry grid: it keeps its listeners and the rows the user selects.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.standin.HostRunner;

public class EntryGrid extends kd.bos.form.container.Container {

    private final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private final List<CellClickListener> cellClickListeners = new ArrayList<>();
    private final List<kd.bos.entity.datamodel.events.PackageDataListener> packageDataListeners = new ArrayList<>();
    private int[] selectRows = new int[0];
    private DynamicObjectType entryType;
    private kd.bos.standin.FormModel model;

    public EntryGrid(String key) {
        super(key);
    }

    /** The type of the entry's rows, which the grid shows. */
    public DynamicObjectType getEntryType() {
        return entryType;
    }

    /** The keys of the sub-entries whose rows hang under the rows of the grid. */
    public List<String> getSubEntryGrids() {
        List<String> keys = new ArrayList<>();
        entryType.getProperties().values().stream().filter(p -> p.getItemType() != null).forEach(p -> keys.add(p.getName()));
        return keys;
    }

    /** The rows are shown in that background colour. */
    public void setRowBackcolor(String color, int[] rows) {
        HostRunner.print("rowColor: " + getKey() + " " + java.util.Arrays.toString(rows) + "=" + color);
    }

    public void setEntryType(DynamicObjectType entryType) {
        this.entryType = entryType;
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public void addCellClickListener(CellClickListener listener) {
        cellClickListeners.add(listener);
    }

    /** The host's part: the user clicks rows (the last one clicked); they become the selected rows. */
    public void fireRowClick(int[] rows) {
        selectRows = rows;
        RowClickEvent evt = new RowClickEvent(this, rows[rows.length - 1]);
        rowClickListeners.forEach(listener -> listener.entryRowClick(evt));
    }

    /** The host's part: the user clicks the cell of a field in a row. */
    public void fireCellClick(String fieldKey, int row) {
        CellClickEvent evt = new CellClickEvent(this, fieldKey, row);
        cellClickListeners.forEach(listener -> listener.cellClick(evt));
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkListeners.add(listener);
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    /** Selects those rows; the focused one becomes the entry's current row. */
    public void selectRows(int[] rows, int focusRow) {
        this.selectRows = rows;
        if (model != null && focusRow < rows.length) {
            model.setEntryCurrentRowIndex(getKey(), rows[focusRow]);
        }
    }

    /** Selects the row alone; it becomes the entry's current row. */
    public void selectRows(int row) {
        selectRows(row, true);
    }

    /** Selects a row (alone, or beside those selected); it becomes the entry's current row. */
    public void selectRows(int row, boolean clearOthers) {
        int[] rows = clearOthers ? new int[0] : selectRows;
        selectRows = java.util.Arrays.copyOf(rows, rows.length + 1);
        selectRows[rows.length] = row;
        if (model != null) {
            model.setEntryCurrentRowIndex(getKey(), row);
        }
    }

    /** The host's part: the model whose current row follows the grid's selection. */
    public void setModel(kd.bos.standin.FormModel model) {
        this.model = model;
    }

    /** The host's part: the user clicks the link of a field in a row. */
    public void fireHyperLinkClick(String fieldName, int rowIndex) {
        HyperLinkClickEvent evt = new HyperLinkClickEvent(this, fieldName, rowIndex);
        hyperLinkListeners.forEach(listener -> listener.hyperLinkClick(evt));
    }

    /** A property of a column of the grid (such as its header) is set. */
    public void setColumnProperty(String fieldKey, String property, Object value) {
        HostRunner.print("column: " + getKey() + "." + fieldKey + " " + property + "=" + value);
    }

    public void addPackageDataListener(kd.bos.entity.datamodel.events.PackageDataListener listener) {
        packageDataListeners.add(listener);
    }

    /**
     * The host's part: the grid is shown; the operation column the layout gives the entry ("$opcolumns"
     * by "form.entry") is packed for each row; prints the buttons the listeners leave visible.
     */
    public void firePackageData(String formId) {
        String layout = kd.bos.standin.Store.listLayout("opcolumns", formId + "." + getKey());
        if (layout == null && model != null && !packageDataListeners.isEmpty()) {
            // each row's cells are packed; prints the fields whose hyperlink a listener drops
            kd.bos.dataentity.entity.DynamicObjectCollection rows = model.getEntryEntity(getKey());
            for (int i = 0; i < rows.size(); i++) {
                kd.bos.entity.datamodel.events.PackageDataEvent evt = new kd.bos.entity.datamodel.events.PackageDataEvent(this, rows.get(i), null);
                packageDataListeners.forEach(listener -> listener.packageData(evt));
                if (!evt.getNoLinkKey().isEmpty()) {
                    HostRunner.print("nolink: " + getKey() + "[" + i + "] " + String.join(",", evt.getNoLinkKey()));
                }
            }
        }
        if (layout == null || model == null) {
            return;
        }
        String[] parts = layout.split(":");
        OperationColumn column = new OperationColumn(parts[0]);
        kd.bos.dataentity.entity.DynamicObjectCollection rows = model.getEntryEntity(getKey());
        for (int i = 0; i < rows.size(); i++) {
            List<kd.bos.form.operatecol.OperationColItem> items = new ArrayList<>();
            for (String operationKey : parts[1].split(",")) {
                items.add(new kd.bos.form.operatecol.OperationColItem(operationKey.trim()));
            }
            kd.bos.entity.datamodel.events.PackageDataEvent evt = new kd.bos.entity.datamodel.events.PackageDataEvent(column, rows.get(i), items);
            packageDataListeners.forEach(listener -> listener.packageData(evt));
            java.util.StringJoiner visible = new java.util.StringJoiner(",", "[", "]");
            items.stream().filter(kd.bos.form.operatecol.OperationColItem::isVisible).forEach(item -> visible.add(item.getOperationKey()));
            HostRunner.print("opcolumn: " + getKey() + "[" + i + "] " + parts[0] + " " + visible);
        }
    }
}

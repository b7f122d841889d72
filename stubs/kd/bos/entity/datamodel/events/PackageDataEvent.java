// Stand-in for the host platform's event when a list cell is packed for display: its column, row and value.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final DynamicObject rowData;
    private Object formatValue;

    public PackageDataEvent(Object source, DynamicObject rowData, Object formatValue) {
        super(source);
        this.rowData = rowData;
        this.formatValue = formatValue;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    private final java.util.List<String> noLinkKey = new java.util.ArrayList<>();

    /** The fields of the row whose hyperlink is not shown. */
    public java.util.List<String> getNoLinkKey() {
        return noLinkKey;
    }
}

// Stand-in for the host platform's event when a list's filter panel is built: its common filter columns.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final List<FilterColumn> commonFilterColumns;

    public FilterContainerInitArgs(Object source, List<FilterColumn> commonFilterColumns) {
        super(source);
        this.commonFilterColumns = commonFilterColumns;
    }

    public FilterContainerInitArgs getFilterContainerInitEvent() {
        return this;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }
}

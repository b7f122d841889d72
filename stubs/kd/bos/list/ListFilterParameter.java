// Stand-in for the host platform's filter of a list to show: a filter and further filters.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {

    private QFilter filter;
    private final List<QFilter> qFilters = new ArrayList<>();

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    /** The order of the list's rows (the stand-in does not keep it). */
    public void setOrderBy(String orderBy) {
    }

    /** The filter and the further filters together. */
    public List<QFilter> all() {
        List<QFilter> all = new ArrayList<>(qFilters);
        if (filter != null) {
            all.add(0, filter);
        }
        return all;
    }
}

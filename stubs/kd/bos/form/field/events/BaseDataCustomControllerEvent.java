// Stand-in for the host platform's event of a base data controller: the filters it adds to an F7.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BaseDataCustomControllerEvent {

    private final List<QFilter> qfilters = new ArrayList<>();

    public void addQFilter(QFilter filter) {
        qfilters.add(filter);
    }

    public List<QFilter> getQFilters() {
        return qfilters;
    }
}

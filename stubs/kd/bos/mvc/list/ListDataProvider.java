// Stand-in for the host platform's list data provider: a page of the stored rows of the list's entity that meet its filters.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class ListDataProvider {

    private String entityId;
    private QFilter[] filters = new QFilter[0];

    /** The host's part: the entity and filters of the list this provider serves. */
    public void setQuery(String entityId, List<QFilter> filters) {
        this.entityId = entityId;
        this.filters = filters.toArray(new QFilter[0]);
    }

    public DynamicObjectCollection getData(int startRow, int pageSize) {
        List<DynamicObject> rows = Store.select(entityId, filters);
        DynamicObjectCollection page = new DynamicObjectCollection(Store.type(entityId));
        page.addAll(rows.subList(Math.min(startRow, rows.size()), Math.min(startRow + pageSize, rows.size())));
        return page;
    }
}

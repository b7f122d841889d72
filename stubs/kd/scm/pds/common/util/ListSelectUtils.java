// Replacement of the sourcing platform module's helpers that read the rows selected in a list.
package kd.scm.pds.common.util;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ListSelectUtils {

    /** The ids of the rows selected in the list (empty when none). */
    public static Set<Long> getListSelectPrimaryKeys(IFormView view) {
        Set<Long> ids = new LinkedHashSet<>();
        for (Object pk : ((BillList) view.getControl("billlistap")).getSelectedRows().getPrimaryKeyValues()) {
            ids.add(PdsCommonUtils.object2Long(pk));
        }
        return ids;
    }

    /** The id of the one row selected in the list; 0 when none or several are selected. */
    public static long selectOne(IFormView view) {
        Set<Long> ids = getListSelectPrimaryKeys(view);
        return ids.size() == 1 ? ids.iterator().next() : 0L;
    }

    /** A field (an id) of the one selected row's object of that entity; 0 when no single row is selected. */
    public static long selectOne(IFormView view, String entityName, String field) {
        long id = selectOne(view);
        if (id == 0L) {
            return 0L;
        }
        DynamicObject row = QueryServiceHelper.queryOne(entityName, field, new QFilter("id", "=", id).toArray());
        return row == null ? 0L : row.getLong(field);
    }

    /** The project of the one row selected in a list of purchase list rows (0 when none). */
    public static long selectOneFromPurlistF7(IFormView view) {
        return selectOne(view, ((BillList) view.getControl("billlistap")).getEntityId(), "project.id");
    }

    /** The project of the one row selected in a list of scorer task rows (0 when none). */
    public static long selectOneFromScorerF7(IFormView view) {
        return selectOne(view, ((BillList) view.getControl("billlistap")).getEntityId(), "project.id");
    }
}

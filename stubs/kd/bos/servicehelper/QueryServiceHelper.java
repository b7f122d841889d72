// Stand-in for the host platform's query service: plain rows keyed by the fields as asked, one row
// per entry row when a field reaches into an entry.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    /** The first row that meets the filters, or null. */
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Whether any stored object of the entity meets the filters. */
    public static boolean exists(String entityName, QFilter[] filters) {
        return !Store.select(entityName, filters).isEmpty();
    }

    /** Whether an object of the entity with that id is stored. */
    public static boolean exists(String entityName, Object pk) {
        return exists(entityName, new QFilter("id", "=", pk).toArray());
    }

    /** The order is a list of fields, each optionally followed by asc or desc. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        String[] fields = selectFields.split(",");
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(entityName));
        List<DynamicObject> objs = sort(Store.select(entityName, filters), orderBy);
        for (DynamicObject obj : objs) {
            String entry = null;
            for (String field : fields) {
                String head = field.trim().split("\\.")[0];
                if (field.contains(".") && obj.getDataEntityType().getProperty(head) != null
                        && obj.getDataEntityType().getProperty(head).getItemType() != null) {
                    entry = head;
                }
            }
            if (entry == null) {
                fill(rows.addNew(), obj, null, null, fields);
            } else {
                for (DynamicObject entryRow : obj.getDynamicObjectCollection(entry)) {
                    fill(rows.addNew(), obj, entry, entryRow, fields);
                }
            }
        }
        return rows;
    }

    /** The objects sorted by the order: a list of fields, each optionally followed by asc or desc. */
    static List<DynamicObject> sort(List<DynamicObject> objs, String orderBy) {
        List<String> orders = orderBy == null || orderBy.trim().isEmpty() ? new ArrayList<>() : Arrays.asList(orderBy.split(","));
        for (int i = orders.size() - 1; i >= 0; i--) {
            String[] order = orders.get(i).trim().split("\\s+");
            Comparator<DynamicObject> comparator = (a, b) -> Values.compare(a.get(order[0]), b.get(order[0]));
            objs.sort(order.length > 1 && order[1].equalsIgnoreCase("desc") ? comparator.reversed() : comparator);
        }
        return objs;
    }

    private static void fill(DynamicObject row, DynamicObject obj, String entry, DynamicObject entryRow, String[] fields) {
        for (String field : fields) {
            // "FIELD ALIAS" or "'TEXT' ALIAS" gives the value the alias as its key
            String[] parts = field.trim().split("\\s+");
            String name = parts[0];
            Object value = name.startsWith("'") ? name.substring(1, name.length() - 1)
                    : entry != null && name.startsWith(entry + ".") ? entryRow.get(name.substring(entry.length() + 1))
                    : obj.get(name);
            // a reference field reads as the id it holds
            row.set(parts[parts.length - 1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        }
    }
}

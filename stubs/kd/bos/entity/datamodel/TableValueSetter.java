// Stand-in for the host platform's batch of entry values: value by field name and row index.
package kd.bos.entity.datamodel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class TableValueSetter {

    private final TreeMap<Integer, Map<String, Object>> rows = new TreeMap<>();

    /** The fields may be named up front; the stand-in takes them as they are set. */
    public TableValueSetter(String... fields) {
    }

    public void set(String name, Object value, int index) {
        rows.computeIfAbsent(index, k -> new LinkedHashMap<>()).put(name, value);
    }

    public Object get(String name, int index) {
        Map<String, Object> row = rows.get(index);
        return row == null ? null : row.get(name);
    }

    /** The number of rows set. */
    public int getCount() {
        return rows.size();
    }

    /** The rows set, in the order of their index. */
    public TreeMap<Integer, Map<String, Object>> getRows() {
        return rows;
    }
}

// Stand-in for the host platform's operation column of a list (a cell of buttons), known by its key.
package kd.bos.list.column;

public class ListOperationColumnDesc {

    private final String key;

    public ListOperationColumnDesc(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}

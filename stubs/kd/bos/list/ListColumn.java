// Stand-in for the host platform's column of a list bound to a field; it reads as its field key.
package kd.bos.list;

public class ListColumn implements IListColumn {

    private final String listFieldKey;

    public ListColumn(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    @Override
    public String toString() {
        return listFieldKey;
    }
}

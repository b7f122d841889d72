// Stand-in for the host platform's print field that holds the rows of an entry.
package kd.bos.print.core.data.field;

import java.util.List;

import kd.bos.print.core.data.DataRowSet;

public class CollectionField extends Field {

    public CollectionField(List<DataRowSet> rows) {
        super(rows);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<DataRowSet> getValue() {
        return (List<DataRowSet>) super.getValue();
    }
}

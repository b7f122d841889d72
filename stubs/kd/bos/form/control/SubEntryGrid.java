// Stand-in for the host platform's grid of a sub-entry (the rows under the current row of its entry).
package kd.bos.form.control;

public class SubEntryGrid extends EntryGrid {

    public SubEntryGrid(String key) {
        super(key);
    }
}

// Stand-in for the host platform's listener of clicks on an entry grid's cells.
package kd.bos.form.control.events;

public interface CellClickListener {

    void cellClick(CellClickEvent evt);

    void cellDoubleClick(CellClickEvent evt);
}

// Replacement of the sourcing platform module's base plug-in of change components: a new change
// component starts from the current data, reloaded through the two hooks its subclasses fill.
package kd.scm.pds.formplugin.edit;

import java.util.EventObject;

public class PdsChgCompReloadDataTpl extends PdsBillCompTplEdit {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        reloadBillData();
        reloadEntryData();
    }

    /** Reloads the header fields of the component from the current data. */
    protected void reloadBillData() {
    }

    /** Reloads the entries of the component from the current data. */
    protected void reloadEntryData() {
    }
}

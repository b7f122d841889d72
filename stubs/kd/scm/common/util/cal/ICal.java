// Replacement of the supplier-relationship common module's price and amount calculation.
package kd.scm.common.util.cal;

import kd.bos.entity.datamodel.IDataModel;

public interface ICal {

    /** Recalculates the current row of the entry after the field changed. */
    void proChanged(IDataModel model, String entryKey, String fieldKey);
}

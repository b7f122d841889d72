// Replacement of the sourcing platform module's link helpers: opening the bill a link points to.
package kd.scm.pds.common.util;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.IFormView;

public class PdsHyperLinkUtils {

    public static void openTargetBill(IFormView view, String entityName, long pkId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(entityName);
        parameter.setPkId(pkId);
        view.showForm(parameter);
    }
}

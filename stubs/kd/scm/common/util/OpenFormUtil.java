// Replacement of the supplier-relationship common module's form opener: the same work as the
// sourcing platform module's OpenFormUtils, to which it hands on.
package kd.scm.common.util;

import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.scm.pds.common.util.OpenFormUtils;

public class OpenFormUtil {

    public static void openBillPage(IFormView view, String formId, Object pkId, BillOperationStatus status, ShowType showType,
            Map<String, Object> params, CloseCallBack closeCallBack) {
        OpenFormUtils.openBillPage(view, formId, pkId, status, showType, params, closeCallBack);
    }
}

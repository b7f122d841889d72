// Replacement of the supplier-relationship common module's form helpers.
package kd.scm.common.util;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class BillFormUtil {

    /** The parameters of a form to show with the custom parameters, call-back and way of showing given. */
    public static FormShowParameter assembleShowDynamicFormParam(String formId, Map<String, Object> params,
            CloseCallBack closeCallBack, ShowType showType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        if (params != null) {
            params.forEach(parameter::setCustomParam);
        }
        parameter.setCloseCallBack(closeCallBack);
        parameter.setShowType(showType);
        return parameter;
    }

    /** The parameters of a bill to show: that bill, in that status, with the custom parameters and call-back given. */
    public static kd.bos.bill.BillShowParameter assembleShowBillFormParam(String formId, ShowType showType,
            kd.bos.bill.OperationStatus status, long pkId, Map<String, Object> params, CloseCallBack closeCallBack) {
        kd.bos.bill.BillShowParameter parameter = new kd.bos.bill.BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.setStatus(status == kd.bos.bill.OperationStatus.VIEW ? kd.bos.bill.BillOperationStatus.VIEW
                : kd.bos.bill.BillOperationStatus.EDIT);
        if (params != null) {
            params.forEach(parameter::setCustomParam);
        }
        parameter.setCloseCallBack(closeCallBack);
        parameter.setShowType(showType);
        return parameter;
    }
}

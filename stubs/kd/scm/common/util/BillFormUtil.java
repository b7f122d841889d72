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
        return fill(new FormShowParameter(), formId, params, closeCallBack, showType);
    }

    /** The parameters of a bill to show: that bill, in that status, with the custom parameters and call-back given. */
    public static kd.bos.bill.BillShowParameter assembleShowBillFormParam(String formId, ShowType showType,
            kd.bos.bill.OperationStatus status, long pkId, Map<String, Object> params, CloseCallBack closeCallBack) {
        kd.bos.bill.BillShowParameter parameter = new kd.bos.bill.BillShowParameter();
        parameter.setPkId(pkId);
        parameter.setStatus(status == kd.bos.bill.OperationStatus.VIEW ? kd.bos.bill.BillOperationStatus.VIEW
                : kd.bos.bill.BillOperationStatus.EDIT);
        return fill(parameter, formId, params, closeCallBack, showType);
    }

    private static <T extends FormShowParameter> T fill(T parameter, String formId, Map<String, Object> params,
            CloseCallBack closeCallBack, ShowType showType) {
        parameter.setFormId(formId);
        if (params != null) {
            params.forEach(parameter::setCustomParam);
        }
        parameter.setCloseCallBack(closeCallBack);
        parameter.setShowType(showType);
        return parameter;
    }
}

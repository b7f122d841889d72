// Replacement of the sourcing platform module's helpers that open bills, lists and forms.
package kd.scm.pds.common.util;

import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * Each opener fills a show parameter of its kind (a bill's id and status, a list's filter, a
 * form's page id) and passes it to show, which sets the form id, show type, any custom parameters
 * and the close callback before the view shows the form.
 */
public class OpenFormUtils {

    public static void openBillPage(IFormView view, String formId, Object pkId, BillOperationStatus status, ShowType showType,
            Map<String, Object> params, CloseCallBack closeCallBack) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setPkId(pkId);
        parameter.setStatus(status);
        show(view, parameter, formId, showType, params, closeCallBack);
    }

    public static void openListPage(IFormView view, String formId, ShowType showType, Map<String, Object> params,
            QFilter filter, CloseCallBack closeCallBack) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.getListFilterParameter().setFilter(filter);
        show(view, parameter, formId, showType, params, closeCallBack);
    }

    public static void openDynamicPage(IFormView view, String formId, ShowType showType, Map<String, Object> params,
            CloseCallBack closeCallBack) {
        show(view, new FormShowParameter(), formId, showType, params, closeCallBack);
    }

    /** As above; a page id names a page already open, which is shown again. */
    public static void openDynamicPage(IFormView view, String formId, ShowType showType, Map<String, Object> params,
            CloseCallBack closeCallBack, String targetPageId) {
        FormShowParameter parameter = new FormShowParameter();
        if (targetPageId != null && !targetPageId.isEmpty()) {
            parameter.setPageId(targetPageId);
        }
        show(view, parameter, formId, showType, params, closeCallBack);
    }

    private static void show(IFormView view, FormShowParameter parameter, String formId, ShowType showType,
            Map<String, Object> params, CloseCallBack closeCallBack) {
        parameter.setFormId(formId);
        parameter.setShowType(showType);
        if (params != null) {
            params.forEach(parameter::setCustomParam);
        }
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    /** The F7 list of base data of the entity, limited by the filter, the values chosen handed back (multiple: several). */
    public static void openBaseF7Page(IFormView view, String formId, ShowType showType, Map<String, Object> params,
            QFilter filter, CloseCallBack closeCallBack, boolean multiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.getListFilterParameter().setFilter(filter);
        show(view, parameter, formId, showType, params, closeCallBack);
    }
}

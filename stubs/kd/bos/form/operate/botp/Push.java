// Stand-in for the host platform's display of a push's result: the target bill(s) or the report.
package kd.bos.form.operate.botp;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class Push {

    /**
     * This stub ignores inCurrentForm and opens only the first target bill id; an empty id set
     * throws NoSuchElementException.
     */
    public static void showTargetBill(IFormView view, PushArgs args, ConvertOperationResult result, boolean inCurrentForm) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(args.getTargetEntityNumber());
        parameter.setPkId(result.getTargetBillIds().iterator().next());
        view.showForm(parameter);
    }

    /**
     * inCurrentForm is ignored here as well.
     */
    public static void showMultiTargetBills(IFormView view, PushArgs args, ConvertOperationResult result, boolean inCurrentForm) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(args.getTargetEntityNumber());
        parameter.getListFilterParameter().setFilter(new QFilter("id", "in", result.getTargetBillIds()));
        view.showForm(parameter);
    }

    public static void showReport(IFormView view, PushArgs args, ConvertOperationResult result) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("botp_convertreport");
        parameter.setCustomParam("message", result.getMessage());
        view.showForm(parameter);
    }
}

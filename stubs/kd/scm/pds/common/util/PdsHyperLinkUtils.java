// Replacement of the sourcing platform module's link helpers: opening the bill a link points to.
package kd.scm.pds.common.util;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class PdsHyperLinkUtils {

    public static void openTargetBill(IFormView view, String entityName, long pkId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(entityName);
        parameter.setPkId(pkId);
        view.showForm(parameter);
    }

    /**
     * A click on the list's link field opens the bill of the target entity whose number the clicked
     * row holds in that field (a header or entry field); the host's own link is cancelled.
     */
    public static void listOpenFormByEntryBillNo(IFormView view, HyperLinkClickArgs args, String field,
            String targetEntity) {
        if (!field.equals(args.getFieldName())) {
            return;
        }
        args.setCancel(true);
        BillList list = view.getControl("billlistap");
        DynamicObject row = BusinessDataServiceHelper
                .loadSingle(list.getCurrentSelectedRowInfo().getPrimaryKeyValue(), list.getEntityId());
        Object billNo = row.get(field);
        for (String entry : row.getDataEntityType().getProperties().keySet()) {
            if (billNo == null && row.get(entry) instanceof DynamicObjectCollection) {
                billNo = row.getDynamicObjectCollection(entry).stream().map(r -> r.get(field)).filter(v -> v != null)
                        .findFirst().orElse(null);
            }
        }
        openTargetBillByNo(view, targetEntity, billNo);
    }

    /**
     * A click on the list's link field opens the target bill that the clicked row references in
     * its id field; the host's own link is cancelled.
     */
    public static void listOpenFormByBillId(IFormView view, HyperLinkClickArgs args, String field,
            String idField, String targetEntity) {
        if (!field.equals(args.getFieldName())) {
            return;
        }
        args.setCancel(true);
        BillList list = view.getControl("billlistap");
        DynamicObject row = QueryServiceHelper.queryOne(list.getEntityId(),
                idField + ".id", new QFilter("id", "=", list.getCurrentSelectedRowInfo().getPrimaryKeyValue()).toArray());
        long targetId = row == null ? 0L : row.getLong(idField + ".id");
        if (targetId == 0L) {
            view.showTipNotification(ResManager.loadKDString("关联单据不存在。",
                    "PdsHyperLinkUtils_0", "scm-pds-common"));
            return;
        }
        openTargetBill(view, targetEntity, targetId);
    }

    /**
     * A click on an entry field's link of a bill opens the bill of the target entity whose number
     * the clicked row holds in that field.
     */
    public static void editOpenFormByEntryBillNo(IFormView view, kd.bos.form.events.HyperLinkClickEvent args, String field,
            String targetEntity) {
        Object billNo = view.getModel().getValue(field, args.getRowIndex());
        openTargetBillByNo(view, targetEntity, billNo);
    }

    /** Opens the bill of the target entity of that number; a tip where there is none. */
    private static void openTargetBillByNo(IFormView view, String targetEntity, Object billNo) {
        DynamicObject target = billNo == null ? null : QueryServiceHelper
                .queryOne(targetEntity, "id", new QFilter("billno", "=", billNo).toArray());
        if (target == null) {
            view.showTipNotification(ResManager.loadKDString("关联单据不存在。",
                    "PdsHyperLinkUtils_0", "scm-pds-common"));
            return;
        }
        openTargetBill(view, targetEntity, target.getLong("id"));
    }
}

// Replacement of the sourcing platform module's cost detail helpers: a purchase list row's cost
// broken down into items, and the total handed back to the purchase list.
package kd.scm.pds.common.util;

import java.math.BigDecimal;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class PdsCostDetailUtils {

    /** Each item (entryentity) costs its quantity times its price where both are given; the bill's total is their sum. */
    public static void calcTotalAmount(DynamicObject costDetail) {
        BigDecimal total = BigDecimal.ZERO;
        for (DynamicObject row : costDetail.getDynamicObjectCollection("entryentity")) {
            if (row.get("qty") != null && row.get("price") != null) {
                row.set("amount", row.getBigDecimal("qty").multiply(row.getBigDecimal("price")));
            }
            total = total.add(row.getBigDecimal("amount"));
        }
        costDetail.set("totalamount", total);
    }

    /** The purchase list row (src_purlist) of the cost detail takes its total as its cost amount; the parent form is refreshed. */
    public static void updatePurlistValue(IFormView view) {
        DynamicObject costDetail = view.getModel().getDataEntity();
        DynamicObject purlist = BusinessDataServiceHelper.loadSingle(costDetail.getLong("purlist.id"), "src_purlist");
        if (purlist == null) {
            return;
        }
        purlist.set("costamount", costDetail.getBigDecimal("totalamount"));
        SaveServiceHelper.save(new DynamicObject[] {purlist});
        PdsCommonUtils.refreshParentView(view);
    }

    /**
     * A click on a list row's cost detail link (costdetail) opens the cost detail (src_costdetail)
     * of the row's purchase list row, read-only; a tip where it has none. The host's own link is cancelled.
     */
    public static void costDetailQuery(IFormView view, HyperLinkClickArgs args) {
        if (!"costdetail".equals(args.getFieldName())) {
            return;
        }
        args.setCancel(true);
        BillList list = view.getControl("billlistap");
        Object rowId = list.getCurrentSelectedRowInfo().getPrimaryKeyValue();
        DynamicObject row = QueryServiceHelper.queryOne(list.getEntityId(), "purlist.id", new QFilter("id", "=", rowId).toArray());
        long purlistId = row == null || row.getLong("purlist.id") == 0L ? PdsCommonUtils.object2Long(rowId) : row.getLong("purlist.id");
        DynamicObject costDetail = QueryServiceHelper.queryOne("src_costdetail", "id", new QFilter("purlist", "=", purlistId).toArray());
        if (costDetail == null) {
            view.showTipNotification(ResManager.loadKDString("该标的没有取价明细。", "PdsCostDetailUtils_0", "scm-pds-common"));
            return;
        }
        OpenFormUtils.openBillPage(view, "src_costdetail", costDetail.getLong("id"), BillOperationStatus.VIEW,
                ShowType.MainNewTabPage, null, null);
    }
}

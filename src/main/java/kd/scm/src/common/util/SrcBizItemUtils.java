/*
 * Finds the pairs of purchase-list line and tendering supplier on a quick decision bill that have
 * no quote line yet, and saves one quote line for each. Both public methods read the bill id from
 * the parent view's data entity, so the view must be opened inside the decision.
 * isNeedCreatePurlistItem checks for quick purchase and for missing pairs. createPurlistItem
 * recomputes the same pairs and saves them, so the lines it saved count as existing on a later
 * call.
 */
package kd.scm.src.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 快速采购的采购条目：快速定标单（src_decision，无寻源项目）的每个采购清单（src_purlist，project 为单据ID）
 * 与每个已投标的开标供应商（src_bidopensupplier，billid 为单据ID，istender）对应一条供应商报价行（src_purlistf7）
 */
public class SrcBizItemUtils {

    /** 快速定标单中有采购清单与投标供应商还没有对应的报价行 */
    public static boolean isNeedCreatePurlistItem(IFormView view) {
        // Short-circuits, so the three queries in getMissingItems run only when the view is a
        // quick purchase on src_decision.
        return SrcQuickPurUtil.isQuickPurchase(view, Arrays.asList("src_decision")) && !getMissingItems(view).isEmpty();
    }

    /** 为缺少的采购清单与投标供应商建立报价行（project、purlist、package、supplier） */
    public static void createPurlistItem(IFormView view) {
        DynamicObject decision = BusinessDataServiceHelper.loadSingle(getBillId(view), "src_decision");
        List<DynamicObject> items = new ArrayList<>();
        for (DynamicObject[] pair : getMissingItems(view)) {
            DynamicObject item = BusinessDataServiceHelper.newDynamicObject("src_purlistf7");
            item.set("project", decision);
            item.set("purlist", pair[0]);
            // Package and supplier come from the tender row, not the purchase list, so a tender
            // without a package gives a line without one.
            item.set("package", pair[1].get("package"));
            item.set("supplier", pair[1].get("supplier"));
            items.add(item);
        }
        // All lines go in one save call; with nothing missing the array is empty.
        SaveServiceHelper.save(items.toArray(new DynamicObject[0]));
    }

    private static long getBillId(IFormView view) {
        // Reads the parent bill's id, not the component's own, and needs a parent view.
        return view.getParentView().getModel().getDataEntity().getLong("id");
    }

    /** 缺少报价行的（采购清单，投标供应商）：同一标段（无标段的一方不限）的对 */
    private static List<DynamicObject[]> getMissingItems(IFormView view) {
        long billId = getBillId(view);
        Set<String> existing = new HashSet<>();
        // Existing lines become keys such as "101/7" (purchase-list id / supplier id), so a pair
        // with several lines counts once.
        QueryServiceHelper.query("src_purlistf7", "purlist.id,supplier.id", new QFilter("project", "=", billId).toArray())
            .forEach(row -> existing.add(row.getLong("purlist.id") + "/" + row.getLong("supplier.id")));
        DynamicObject[] tenders = BusinessDataServiceHelper.load("src_bidopensupplier", "id,package,supplier",
            new QFilter("billid", "=", billId).and("istender", "=", Boolean.TRUE).toArray());
        List<DynamicObject[]> missing = new ArrayList<>();
        for (DynamicObject purlist : BusinessDataServiceHelper.load("src_purlist", "id,package",
            new QFilter("project", "=", billId).toArray())) {
            for (DynamicObject tender : tenders) {
                long packageId = tender.getLong("package.id");
                // A package id of 0 means no package and matches any: a tender with package 0
                // matches a list with package 5, but 3 against 5 does not match.
                boolean samePackage = packageId == 0L || purlist.getLong("package.id") == 0L
                    || packageId == purlist.getLong("package.id");
                if (samePackage && !existing.contains(purlist.getLong("id") + "/" + tender.getLong("supplier.id"))) {
                    missing.add(new DynamicObject[] {purlist, tender});
                }
            }
        }
        return missing;
    }
}

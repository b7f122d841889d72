/*
 * Helpers for bid-opening forms: checking a scoring-scheme flag, copying a scheme's formula into
 * the changed row, and collecting the package or supplier ids an open operation acts on. Both id
 * getters go through getSelectIds, which also cancels the operation when the set is empty, so
 * callers should check the cancel flag before they use the result.
 */
package kd.scm.src.common.bidopen;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;

/**
 * 开标公共方法
 */
public class SrcBidOpenUtils {

    /** Whether the base value of the bid price is entered by hand: the scoring scheme says so (ismanualbasevalue). */
    public static boolean isManualBidBaseValue(DynamicObject billObj, DynamicObject scheme) {
        // A null scheme counts as not manual.
        return scheme != null && scheme.getBoolean("ismanualbasevalue");
    }

    /** The row whose scheme changed takes the scheme's scoring formula; no scheme clears it. */
    public static void setProjectSchemeValue(IFormView view, PropertyChangedArgs e) {
        // Only the first change in the change set is read, so its row alone receives the formula.
        int row = e.getChangeSet()[0].getRowIndex();
        DynamicObject scheme = (DynamicObject) e.getChangeSet()[0].getNewValue();
        view.getModel().setValue("formula", scheme == null ? null : scheme.getString("formula"), row);
    }

    /**
     * 本次开标的标段：标段分录（entryentity）选中行的标段，未选中时为全部行的标段；没有标段时提示并取消操作
     */
    public static java.util.Set<Long> getSelectPackageIds(IFormView view, kd.bos.form.events.BeforeDoOperationEventArgs args, String operateKey) {
        return getSelectIds(view, args, "entryentity", "package", "没有可开标的标段。");
    }

    /** 按供应商开标时本次开标的供应商：开标供应商分录（supplierentry）选中行的供应商，未选中时为全部行的 */
    public static java.util.Set<Long> getSelectSupplierIds(IFormView view, kd.bos.form.events.BeforeDoOperationEventArgs args, String operateKey) {
        return getSelectIds(view, args, "supplierentry", "supplier", "请选择开标供应商。");
    }

    private static java.util.Set<Long> getSelectIds(IFormView view, kd.bos.form.events.BeforeDoOperationEventArgs args, String entryKey,
            String field, String emptyMessage) {
        kd.bos.dataentity.entity.DynamicObjectCollection rows = view.getModel().getEntryEntity(entryKey);
        kd.bos.form.control.EntryGrid grid = view.getControl(entryKey);
        // With no grid control the selection counts as empty, so every row is used.
        int[] selected = grid == null ? new int[0] : grid.getSelectRows();
        java.util.Set<Long> ids = new java.util.LinkedHashSet<>();
        if (selected.length == 0) {
            // Example: rows with packages 5, 5, 0 and 7 and nothing selected give {5, 7}. The set
            // drops the duplicate and keeps first-seen order, and 0 is removed below.
            rows.forEach(row -> ids.add(row.getLong(field + ".id")));
        } else {
            for (int index : selected) {
                ids.add(rows.get(index).getLong(field + ".id"));
            }
        }
        // A row without a value reads as 0 here, so it is dropped.
        ids.remove(0L);
        if (ids.isEmpty()) {
            view.showTipNotification(emptyMessage);
            // The operation is cancelled, but the empty set is still returned.
            args.setCancel(true);
        }
        return ids;
    }
}

/*
 * Checks contract entry rows before a push-down and prepares the rows to push. Each row check runs
 * a predicate over the entries through getIndex, which joins the seq numbers of matching rows with
 * commas; an empty string means every row passed. The purchase-info checks query
 * bd_materialpurchaseinfo once per call, for the row materials under one organisation. The
 * operation-level checks then show a tip and cancel the BeforeDoOperation event when any row
 * fails. getSelectRows starts from the grid's selected rows and falls back to the whole bill when
 * none is selected.
 */
package kd.scm.src.common.contract;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.ApiConfigUtil;
import kd.scm.pds.common.util.SupplierUtil;

/**
 * 合同工具类：下推前对合同分录的校验
 */
public class SrcContractUtils {

    /** 物料编码为空的分录行号，如 "1,3" */
    public static String getEmptyMaterialIndex(DynamicObjectCollection rows) {
        return getIndex(rows, row -> row.getDynamicObject("material") == null);
    }

    /** 物料在该组织下没有物料采购信息的分录行号 */
    public static String isExistsMaterialPurchaseInfoByEdit(DynamicObjectCollection rows, long org) {
        // The set keeps each material id once in the query's in list. Rows without a material are
        // excluded by the null test at the return, so whatever id they add here cannot flag them.
        Set<Long> materialIds = rows.stream().map(row -> row.getLong("material.id")).collect(Collectors.toSet());
        QFilter filter = new QFilter("masterid", "in", materialIds).and("createorg", "=", org);
        // One query covers all the materials. A material counts as having info when a purchase
        // info row has it as master and was created under org; for example, materials {10, 11}
        // with info only for 10 give withInfo {10}.
        Set<Long> withInfo = QueryServiceHelper.query("bd_materialpurchaseinfo", "masterid", filter.toArray()).stream()
                .map(row -> row.getLong("masterid")).collect(Collectors.toSet());
        // Rows without a material are not reported here, since getEmptyMaterialIndex reports them.
        // For example, seq 1 with material 10 and seq 2 with material 11 give "2".
        return getIndex(rows, row -> row.getDynamicObject("material") != null && !withInfo.contains(row.getLong("material.id")));
    }

    /**
     * 选中的分录（未选时全部分录）的物料须有合同组织下的物料采购信息，否则提示并取消操作
     */
    public static void isExistsMaterialPurchaseInfoByEntryIds(IDataModel model, IFormView view, BeforeDoOperationEventArgs args) {
        DynamicObjectCollection entries = model.getEntryEntity("entryentity");
        // Grid indexes are positions in the entry collection, so they index entries directly.
        int[] selectRows = ((EntryGrid) view.getControl("entryentity")).getSelectRows();
        DynamicObjectCollection rows = entries;
        // With nothing selected, every entry is checked.
        if (selectRows.length > 0) {
            rows = new DynamicObjectCollection();
            for (int row : selectRows) {
                rows.add(entries.get(row));
            }
        }
        checkMaterialPurchaseInfo(rows, model, view, args);
    }

    /** 供应商为潜在供应商的分录行号 */
    public static String getPotentialSupplierIndex(DynamicObjectCollection rows, StringBuilder sb) {
        return getIndex(rows, row -> SupplierUtil.isQZGYS(row.getLong("supplier.id")));
    }

    private static String getIndex(DynamicObjectCollection rows, Predicate<DynamicObject> test) {
        // Uses seq, the row number shown on the row, not the collection position. distinct drops
        // repeated seq values, and no match gives "", which callers test with length() > 0.
        return rows.stream().filter(test).map(row -> String.valueOf(row.getInt("seq"))).distinct()
                .collect(Collectors.joining(","));
    }

    /** 生成按钮显隐：生成其他采购系统的订单、合同草稿，须配置与该系统的集成 */
    public static void setGenerateVisible(IFormView view) {
        // Each flag shows or hides only its own buttons, so one integration can be configured
        // without the other.
        view.setVisible(ApiConfigUtil.hasEASScmConfig(), "toeasorder", "toeascontract");
        view.setVisible(ApiConfigUtil.hasXKScmConfig(), "toxhorder");
    }

    /**
     * 列表下推前：选中合同的分录物料须有合同组织下的物料采购信息，否则提示单据编号与行号并取消操作
     */
    public static void isExistsMaterialPurchaseInfoByList(IFormView view, BeforeDoOperationEventArgs args) {
        // Contracts are checked in selection order and the first failing one stops the loop, so
        // the tip names only that contract's bill number and rows.
        for (Object id : args.getListSelectedData().getPrimaryKeyValues()) {
            // Each contract is loaded in full because its entries and its org id are both needed.
            DynamicObject contract = BusinessDataServiceHelper.loadSingle(id, "src_contract");
            String index = isExistsMaterialPurchaseInfoByEdit(contract.getDynamicObjectCollection("entryentity"),
                    contract.getLong("org.id"));
            if (index.length() > 0) {
                view.showTipNotification(String.format(ResManager.loadKDString("合同%1$s第%2$s行分录物料不存在物料采购信息，请先维护物料采购信息。",
                        "SrcContractUtils_1", "scm-src-common"), contract.getString("billno"), index));
                args.setCancel(true);
                return;
            }
        }
    }

    /** 下推前：合同所有分录的物料须有合同组织下的物料采购信息，否则提示并取消操作 */
    public static void isExistsMaterialPurchaseInfoByEdit(IDataModel model, IFormView view, BeforeDoOperationEventArgs args) {
        checkMaterialPurchaseInfo(model.getEntryEntity("entryentity"), model, view, args);
    }

    /** The rows' materials must have purchase info under the contract's organisation, else a tip and the operation is cancelled. */
    private static void checkMaterialPurchaseInfo(DynamicObjectCollection rows, IDataModel model, IFormView view,
            BeforeDoOperationEventArgs args) {
        // The organisation comes from the bill header, so every checked row is judged against the
        // contract's org.
        String index = isExistsMaterialPurchaseInfoByEdit(rows, model.getDataEntity().getLong("org.id"));
        if (index.length() > 0) {
            view.showTipNotification(String.format(ResManager.loadKDString("第%1$s行分录物料不存在物料采购信息，请先维护物料采购信息。",
                    "SrcContractUtils_0", "scm-src-common"), index));
            args.setCancel(true);
        }
    }

    /**
     * 下推选中的分录行（未选时全部分录）：选中时每行一条带分录主键的选择行，未选时一条整单的选择行；返回这些分录
     */
    public static DynamicObjectCollection getSelectRows(IFormView view, IDataModel model, DynamicObjectCollection entryentity,
            List<ListSelectedRow> selectedRowList) {
        int[] selectRows = ((EntryGrid) view.getControl("entryentity")).getSelectRows();
        Object billId = model.getDataEntity().getPkValue();
        // With no selection, one bill-level row carrying no entry key value is added, and the
        // model's whole entry collection is returned.
        if (selectRows.length == 0) {
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(billId);
            row.setEntryEntityKey("entryentity");
            selectedRowList.add(row);
            return entryentity;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        // Each selected row gets its own selected row carrying the entry primary key, so only
        // those entries are pushed; rows keep the grid's selection order.
        for (int index : selectRows) {
            DynamicObject entry = model.getEntryRowEntity("entryentity", index);
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(billId);
            row.setEntryEntityKey("entryentity");
            row.setEntryPrimaryKeyValue(entry.getPkValue());
            selectedRowList.add(row);
            rows.add(entry);
        }
        return rows;
    }
}

/*
 * Summarizes bid opening information under a parent page. Before binding, the parent view is
 * cached under "src_compare" and this page id, and SrcBidSummaryUtils fills the entry grid.
 * Clicking a link in one of seven status columns checks whether the parent allows viewing tenders.
 * If it does, supplier ids are gathered per package and property from the enrollment and bid-open
 * supplier rows of this bill, and a modal supplier selection opens for the clicked row's package
 * and column.
 */
package kd.scm.src.formplugin.comp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.BillFormUtil;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcAppCache;
import kd.scm.src.common.util.SrcBidSummaryUtils;

/**
 * 开标信息归集
 */
public class SrcBidopenSummaryEdit extends AbstractFormPlugin implements HyperLinkClickListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entryentity");
        // This listener sends clicks on the grid's hyperlink cells to hyperLinkClick.
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        IFormView parentView = getView().getParentView();
        if (parentView == null) {
            return;
        }
        // The cache key uses the fixed name "src_compare" rather than this form's entity id.
        SrcAppCache.put("src_compare", getView().getPageId(), parentView);

        // 归集
        SrcBidSummaryUtils.summaryAndDisplay(getModel(), "", "entryentity");
    }

    /**
     * 超链接打开供应商单据页面
     */
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String fieldName = evt.getFieldName();
        // The row index is used later to read the clicked row's package.
        int rowIndex = evt.getRowIndex();
        switch (fieldName) {
            // 报价符合性
            case "isvalid":
                // 投标意愿
            case "isenroll":
                // 报名符合性
            case "isinvite":
                // 收费
            case "ispayfee":
                // 投标人资格报名信息
            case "isconfirm":
                // 投标信息完整性
            case "istender":
                // 废标
            case "isdiscard":
                // All seven status columns go through this one check. When the parent does not
                // allow viewing yet, a tip is shown instead.
                if (PdsCommonUtils.isShowTenderBeforeBidOpen(getView().getParentView().getModel().getDataEntity())) {
                    openSupplierModel(rowIndex, fieldName);
                } else {
                    // 请在开标之后再查看详情
                    getView().showTipNotification(ResManager.loadKDString("请在开标之后再查看详情。", "SrcBidopenSummaryEdit_0", "scm-src-formplugin", new Object[0]));
                }
            default:
                break;
        }
    }

    private void openSupplierModel(int rowIndex, String fieldName) {
        List<String> propertys = new ArrayList<>(8);
        // SrcBidSummaryUtils fills the list with the property names to summarize, and those names
        // are the column names used in the keys.
        SrcBidSummaryUtils.setPropertys(propertys);

        Object packageInfo = this.getModel().getValue("package", rowIndex);
        // A row with no package uses "0" as its package part of the key.
        String supplierKey = "0";
        if (packageInfo != null) {
            supplierKey = ((DynamicObject) packageInfo).getString("id");
        }
        // For example, package 100 and column "isvalid" give "100_isvalid", which matches the keys
        // built in summary.
        String key_property = supplierKey + "_" + fieldName;

        // 取到报名和开标中的对应的supplier
        Map<String, HashSet<String>> summaryMap = new HashMap<>();
        // Enrollment rows are read first, then bid-open rows, and both add to the same map.
        summary("src_enrollsupplier", summaryMap, propertys);
        summary("src_bidopensupplier", summaryMap, propertys);
        Set<String> supplierIdSet = summaryMap.get(key_property);
        // Nothing opens when no supplier matched the clicked package and column.
        if (supplierIdSet == null || supplierIdSet.isEmpty()) {
            return;
        }
        // 弹出 供应商选择页面
        HashMap<String, Object> paramMap = new HashMap<>();
        // The id set goes to the selection form as "supplier", and its close callback is tagged
        // "supplierid".
        paramMap.put("supplier", supplierIdSet);
        this.getView().showForm(
                BillFormUtil.assembleShowDynamicFormParam("src_supplierselect", paramMap, new CloseCallBack(this, "supplierid"), ShowType.Modal));
    }

    /**
     * 汇总开标信息或报名信息
     * @param entityName 实体名称
     */
    public void summary(String entityName, Map<String, HashSet<String>> summaryMap, List<String> propertys) {
        // Both supplier entities are queried with this form's primary key as billid, ordered by
        // package.
        long billId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
        QFilter qFilter = new QFilter("billid", "=", billId);
        String selectFields = DynamicObjectUtil.getSelectfields(entityName, true);
        DynamicObjectCollection objs = QueryServiceHelper.query(entityName, selectFields, new QFilter[] { qFilter }, "package");
        if (objs == null || objs.size() == 0) {
            return;
        }
        for (DynamicObject obj : objs) {
            // SrcBidSummaryUtils resolves the package id for each row using the bill id.
            String packageId = SrcBidSummaryUtils.getPackageId(obj, billId);
            if (null == packageId) {
                return;
            }
            String supplier = obj.getString("supplier");
            for (String property : propertys) {
                // Bid-open rows skip isenroll, and enrollment rows only add to isenroll.
                if ("isenroll".equals(property) && "src_bidopensupplier".equals(entityName)) {
                    continue;
                }
                if (!"isenroll".equals(property) && "src_enrollsupplier".equals(entityName)) {
                    continue;
                }

                String key_property = packageId + "_" + property;
                // Enrollment rows count as valid without a check. Bid-open rows are checked per
                // property by SrcBidSummaryUtils.isValid.
                boolean isValid = "src_enrollsupplier".equals(entityName) ? true : SrcBidSummaryUtils.isValid(property, obj);
                if (isValid) {
                    // The set for a key is created with its first supplier, and a supplier that
                    // appears again is stored once.
                    HashSet<String> supplierIdSet = summaryMap.get(key_property);
                    if (supplierIdSet != null) {
                        supplierIdSet.add(supplier);
                        summaryMap.put(key_property, supplierIdSet);
                    } else {
                        supplierIdSet = new HashSet<>();
                        supplierIdSet.add(supplier);
                        summaryMap.put(key_property, supplierIdSet);
                    }
                }
            }
        }
    }
}

/*
 * Validates contract entries before the push to a purchase order and reports the failures
 * together. validate first requires one common request source across entryItems and stops there if
 * that fails. Otherwise it gathers comma-joined row seq lists for each failed check: over-ordered
 * quantities, empty material, empty exchange rate, missing material purchase info and potential
 * suppliers. The last three of these come from SrcContractUtils. Each non-empty list adds one line
 * to a builder that ends in a tip notification and a cancel through args.
 */
package kd.scm.src.formplugin.ext;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.src.common.contract.SrcContractUtils;

/**
 * 合同下推星空采购订单校验
 */
public class SrcContractToXhOrderValidator implements IExtendPlugin {
    private static final long serialVersionUID = 1L;

    public void validate(IFormView srcBillView, BeforeDoOperationEventArgs args,
                         DynamicObjectCollection entryItems, Boolean isFAJB) {
        // A null view returns without touching args.
        if (null==srcBillView){return;}
        StringBuilder sb = new StringBuilder();
        this.validReqsource(entryItems, sb);
        // A source conflict is reported alone, and the other checks do not run.
        if (sb.length() > 0) {
            srcBillView.showTipNotification(sb.toString());
            args.setCancel(true);
            return;
        }
        // 物料编码为空
        String emptyMaterialIndex = SrcContractUtils.getEmptyMaterialIndex(entryItems);
        // 汇率为空
        String emptyExrateIndex = getEmptyExrateIndex(entryItems);
        // 可用关联单据数量不满足
        String excessIndex = "";
        // When isFAJB is true the quantity check is skipped and excessIndex stays empty.
        if (!isFAJB) {
            excessIndex = getExcessIndex(entryItems);
        }

        if (excessIndex.length() != 0){
            sb.append(String.format(ResManager.loadKDString("第%1$s行关联订单数量大于等于数量，无法下推采购订单。",
                    "SrcContractToXhOrderValidator_4", "scm-src-formplugin", new Object[0]), excessIndex))
                    .append('\n');
        }

        if (emptyMaterialIndex.length() != 0) {
            sb.append(String.format(ResManager.loadKDString("第%1$s行分录物料编码为空，不允许下推采购订单。",
                    "SrcContractToXhOrderValidator_0", "scm-src-formplugin", new Object[0]), emptyMaterialIndex))
                    .append('\n');
        }

        if (emptyExrateIndex.length() != 0) {
            sb.append(String.format(ResManager.loadKDString("第%1$s行分录汇率为空，不允许下推采购订单。",
                    "SrcContractToXhOrderValidator_5", "scm-src-formplugin", new Object[0]), emptyExrateIndex))
                    .append('\n');
        }
        // Material purchase info is checked against the bill's organisation id.
        long org = srcBillView.getModel().getDataEntity().getLong("org_id");
        String notExistsMaterialPurchaseInfos = SrcContractUtils.isExistsMaterialPurchaseInfoByEdit(entryItems, org);
        if (notExistsMaterialPurchaseInfos.length() != 0) {
            sb.append(String.format(ResManager.loadKDString("第%1$s行分录物料不存在物料采购信息，请先维护物料采购信息。",
                    "SrcContractToXhOrderValidator_1", "scm-src-formplugin", new Object[0]), notExistsMaterialPurchaseInfos))
                    .append('\n');
        }
        // sb is passed along with the rows, and messages land in sb in the fixed order of these
        // checks.
        String potentialSupplierIndex = SrcContractUtils.getPotentialSupplierIndex(entryItems, sb);
        if (potentialSupplierIndex.length() != 0) {
            sb.append(String
                    .format(ResManager.loadKDString("第%1$s行分录供应商为潜在供应商，不允许下推采购订单。",
                            "SrcContractToXhOrderValidator_2", "scm-src-formplugin", new Object[0]), potentialSupplierIndex))
                    .append('\n');
        }
        if (sb.length() > 0) {
            srcBillView.showTipNotification(sb.toString());
            args.setCancel(true);
        }
    }

    private void validReqsource(DynamicObjectCollection entryItems, StringBuilder stringBuilder) {
        HashSet<String> sourceSet = new HashSet<>();
        for(DynamicObject row : entryItems){
            String resource = row.getString("reqsource");
            sourceSet.add(resource);
            // The loop stops at the first row whose reqsource differs from those already seen, so
            // only one message is added. A null reqsource counts as its own value, so null beside
            // "1" also conflicts.
            if (sourceSet.size() > 1){
                stringBuilder.append(ResManager.loadKDString("上游源单不一致，无法下推采购订单。",
                        "SrcContractToXhOrderValidator_3", "scm-src-formplugin", new Object[0]));
                return;
            }
        }
    }

    /**
     * 获取订单数量大于等于数量的行
     * @param entryItems
     * @return
     */
    private String getExcessIndex(DynamicObjectCollection entryItems){
        // A row is flagged when orderqty is at least qty. qty 5 with orderqty 5 is flagged, and
        // qty 5 with orderqty 3 is not.
        List<DynamicObject> excessList = entryItems.stream().filter(e -> e.getBigDecimal("orderqty").compareTo(e.getBigDecimal("qty")) >= 0).collect(Collectors.toList());
        if (excessList.size() == 0){
            return "";
        }
        // Seq numbers pass through a set, so each appears once, in the set's iteration order.
        Set<Integer> materialIdSet = excessList.stream().map(e -> e.getInt("seq")).collect(Collectors.toSet());
        return materialIdSet.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    /**
     * 获取汇率为空的行
     * @param entryItems
     * @return
     */
    private String getEmptyExrateIndex(DynamicObjectCollection entryItems){
        // compareTo ignores scale, so 0 and 0.00 both count as empty, as does null.
        List<DynamicObject> emptyExrateList = entryItems.stream().filter(e -> e.getBigDecimal("exrate") == null || BigDecimal.ZERO.compareTo(e.getBigDecimal("exrate")) == 0).collect(Collectors.toList());
        if (emptyExrateList.size() == 0){
            return "";
        }
        Set<Integer> emptyExrateIndexSet = emptyExrateList.stream().map(e -> e.getInt("seq")).collect(Collectors.toSet());
        return emptyExrateIndexSet.stream().map(String::valueOf).collect(Collectors.joining(","));
    }
}

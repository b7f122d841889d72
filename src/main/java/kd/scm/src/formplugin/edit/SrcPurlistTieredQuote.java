/*
 * Manages a tiered-price subentry ("subentryentity") nested under each quote line ("entryentity").
 * It shows, hides or enables tier fields according to the tiered type read from the composite
 * view. It recomputes a tier's derived price whenever a tier price or the tax item changes, and
 * copies a tier's price onto its parent line when the line quantity falls inside that tier's
 * range. With tax type "2" the tax-exclusive price is entered and the inclusive one is derived;
 * with any other tax type the reverse happens. Parent-line updates go through the shared
 * calculation service so that dependent amounts follow.
 */
package kd.scm.src.formplugin.edit;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.common.util.cal.ICal;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SrcCalImpl;

/**
 * 价格条款分级报价编辑界面插件
 */
public class SrcPurlistTieredQuote extends AbstractBillPlugIn {

    /**
     * Visibility is applied after binding because the supplier-tiering branch depends on how many
     * parent lines were loaded.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.setTieredVisibleAndEditable();

        setCostDetailVisible();
    }

    /**
     * Hides "costdetail" unless the flow parameter isEnableCostDetail resolves to true. It is
     * skipped when there is no parent view or the form is open in the designer, because the flow
     * and project ids are read through the composite view.
     */
    private void setCostDetailVisible() {
        IFormView parentView = this.getView().getParentView();
        if (Objects.isNull(parentView)) {
            return;
        }
        String entityId = parentView.getEntityId();
        if (Objects.equals("ide_formdesigner", entityId)) {
            return;
        }
        // 控制实际成本明细目前显隐性
        long sourceFlowId = PdsCommonUtils.getSourceFlowIdByCompView(this.getView());
        // The default of FALSE means that a missing parameter leaves the cost detail hidden.
        Object isEnableObj = ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId,
                "isEnableCostDetail", Boolean.FALSE, PdsCommonUtils.getProjectIdByCompView(this.getView()));
        boolean isEnableCostDetail = ExtParameterUtils.convertToBoolen(isEnableObj);

        if (!isEnableCostDetail) {
            this.getView().setVisible(Boolean.FALSE, "costdetail");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String fieldName = args.getProperty().getName();
        switch (fieldName) {
            // Only under purchase-list tiering: if the changed row's value matches the previous
            // row's, the previous row's qtyto becomes this row's qtyfrom, so the ranges chain.
            case "materialnane":
                if (SrcPurlistTieredQuote.TIERED_TYPE_PURLIST.equals(PdsCommonUtils.getTieredTypeByCompView(this.getView()))) {
                    setQtyFromDefaultValue(args.getProperty().getName(), args.getChangeSet()[0].getRowIndex(), "qtyfrom", "qtyto");
                }
                break;
            case "taxitem":
                /**
                 * 税目变更
                 * 重新计算分级价
                 */
                int currRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
                DynamicObject entryRowObj = this.getModel().getEntryRowEntity("entryentity", currRowIndex);
                DynamicObjectCollection subCols = entryRowObj.getDynamicObjectCollection(SUBENTENTITY);
                for (DynamicObject subCol : subCols) {
                    calcTieredPrice(entryRowObj, subCol);
                }

                // The values were written straight onto the data objects, so the subentry has to
                // be refreshed to show them.
                this.getView().updateView(SUBENTENTITY);

                break;
            case TIERED_PRICE:
            case TIERED_TAXPRICE:
                {
                    // Both price fields recompute only the current tier, then try to push its
                    // price to the parent line.
                    DynamicObject parentRowObj = this.getModel().getEntryRowEntity("entryentity", this.getModel().getEntryCurrentRowIndex("entryentity"));
                    DynamicObjectCollection subEntryCols = parentRowObj.getDynamicObjectCollection(SUBENTENTITY);
                    int subIndex = this.getModel().getEntryCurrentRowIndex(SUBENTENTITY);
                    // Guards against a current subrow index beyond this line's tiers, for example
                    // index 3 when there are 3 tiers.
                    if (subEntryCols.size() < subIndex + 1) {
                        return;
                    }

                    DynamicObject subRowObj = this.getModel().getEntryRowEntity(SUBENTENTITY, subIndex);
                    calcTieredPrice(parentRowObj, subRowObj);

                    this.getView().updateView(SUBENTENTITY, this.getModel().getEntryCurrentRowIndex(SUBENTENTITY));

                    updateEntryPrice(parentRowObj, subRowObj);

                    break;
                }
            // A change to a range bound may move the line quantity into or out of the current
            // tier.
            case TIERED_QTY_FROM:
            case TIERED_QTY_TO:
                updateEntryPriceByQty();
                break;
            default:// 默认不作处理
                break;
        }
    }

    /**
     * Under supplier tiering, the newly added last tier starts where the previous tier ended and
     * inherits the parent line's unit, currency and project.
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs evt) {
        if (SrcPurlistTieredQuote.TIERED_TYPE_SUPPLIER.equals(PdsCommonUtils.getTieredTypeByCompView(this.getView()))) {
            setQtyFromDefaultValue(null, this.getModel().getEntryRowCount(SUBENTENTITY) - 1, TIERED_QTY_FROM, TIERED_QTY_TO);
            setNewSubEntryDefaultValue();
        }
    }

    /**
     * Row 0 has no predecessor, so it is left alone. With a null key the copy is unconditional.
     * Example: the previous tier has qtyto 100, so the new tier gets qtyfrom 100. Because
     * updateEntryPrice tests qty > from and qty <= to, the ranges (0,100] and (100,200] meet
     * without overlap.
     */
    private void setQtyFromDefaultValue(String key, int index, String qtyFromField, String qtyToField) {
        if (index <= 0) {
            return;
        }

        // Both values are converted to strings, with "" for null, so two empty cells count as
        // equal and the chain continues.
        if (null != key && !PdsCommonUtils.object2String(this.getModel().getValue(key, index - 1), "")
                .equals(PdsCommonUtils.object2String(this.getModel().getValue(key, index), ""))) {
            return;
        }

        this.getModel().setValue(qtyFromField, this.getModel().getValue(qtyToField, index - 1), index);
    }

    /**
     * Defaults are filled before save or submit runs, so the stored tiers carry them.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        String opKey = ((AbstractOperate) evt.getSource()).getOperateKey();
        if (opKey.equals("save") || opKey.equals("submit")) {
            setSubEntryDefaultValue();
        }
    }

    /**
     * Uses setValue on the last subrow so the view shows the defaults at once. The project id is
     * boxed to Long to match the field.
     */
    private void setNewSubEntryDefaultValue() {
        DynamicObject parentRowObj = this.getModel().getEntryRowEntity("entryentity", this.getModel().getEntryCurrentRowIndex("entryentity"));
        int index = this.getModel().getEntryRowCount(SUBENTENTITY) - 1;
        if (index < 0) {
            return;
        }

        this.getModel().setValue(TIERED_UNIT, parentRowObj.get("unit"), index);
        this.getModel().setValue(TIERED_CURR, parentRowObj.get("currency"), index);
        this.getModel().setValue(TIERED_PROJECT, Long.valueOf(PdsCommonUtils.getProjectIdByCompView(this.getView())), index);
    }

    /**
     * Unlike the add-row path, this walks every parent line, not just the current one. It writes
     * directly to the data objects and recalculates each tier's derived price. It does nothing
     * without a parent view or outside supplier tiering.
     */
    private void setSubEntryDefaultValue() {
        IFormView parentView = this.getView().getParentView();
        if (Objects.isNull(parentView)) {
            return;
        }

        if (!SrcPurlistTieredQuote.TIERED_TYPE_SUPPLIER.equals(PdsCommonUtils.getTieredTypeByCompView(this.getView()))) {
            return;
        }
        DynamicObjectCollection parentRowObjs = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        for (int parentRow = 0; parentRow < parentRowObjs.size(); parentRow++) {
            DynamicObject parentRowObj = parentRowObjs.get(parentRow);
            DynamicObjectCollection subRowObjs = parentRowObj.getDynamicObjectCollection(SUBENTENTITY);
            for (DynamicObject subRowObj : subRowObjs) {
                subRowObj.set(TIERED_UNIT, parentRowObj.get("unit"));
                subRowObj.set(TIERED_CURR, parentRowObj.get("currency"));
                subRowObj.set(TIERED_PROJECT, PdsCommonUtils.getProjectIdByCompView(this.getView()));

                calcTieredPrice(parentRowObj, subRowObj);
            }
        }
    }

    /**
     * 计算分级价不含税单价和分级价含税单价
     *
     * @param parentRowObj
     * @param subRowObj
     */
    private void calcTieredPrice(DynamicObject parentRowObj, DynamicObject subRowObj) {
        // A currency precision of 0 is treated as 6 decimal places for the division below.
        int pricePrecision = parentRowObj.getDynamicObject("currency").getInt("priceprecision");
        if (pricePrecision == 0) {
            pricePrecision = 6;
        }
        // Exclusive pricing derives the inclusive price as price × (1 + rate/100), unrounded; for
        // example 100 × 1.13 = 113.00. Otherwise the exclusive price is inclusive / factor,
        // rounded HALF_DOWN at the precision; for example 113 / 1.13 = 100.000000.
        if (SrcPurlistTieredQuote.TAX_TYPE_BASICINFONUM.equals(PdsCommonUtils.getTaxTypeByCompView(this.getView()))) {
            subRowObj.set(TIERED_TAXPRICE,
                    subRowObj.getBigDecimal(TIERED_PRICE)
                            .multiply(getTaxRate(parentRowObj)));
        } else {
            subRowObj.set(TIERED_PRICE,
                    subRowObj.getBigDecimal(TIERED_TAXPRICE)
                            .divide(getTaxRate(parentRowObj), pricePrecision, RoundingMode.HALF_DOWN));
        }
    }

    /**
     * 根据数量更新报价单行单价(含税或不含税)
     *
     * @param parentRowObj
     * @param subRowObj
     */
    private void updateEntryPrice(DynamicObject parentRowObj, DynamicObject subRowObj) {
        // The tier applies only when qty lies in (from, to]. With from 100 and to 200, qty 100 is
        // excluded while 150 and 200 match. Outside the range, nothing changes.
        BigDecimal qty = parentRowObj.getBigDecimal("qty");
        if (qty.compareTo(subRowObj.getBigDecimal(TIERED_QTY_FROM)) > 0
                && qty.compareTo(subRowObj.getBigDecimal(TIERED_QTY_TO)) <= 0) {
            String fieldKey = null;
            if (SrcPurlistTieredQuote.TAX_TYPE_BASICINFONUM.equals(PdsCommonUtils.getTaxTypeByCompView(this.getView()))) {
                parentRowObj.set("price", subRowObj.getBigDecimal(TIERED_PRICE));
                fieldKey = "price";
            } else {
                parentRowObj.set("taxprice", subRowObj.getBigDecimal(TIERED_TAXPRICE));
                fieldKey = "taxprice";
            }
            // Asks the calculation service to rerun its cascade for the changed price field on the
            // model, then redraws the current line.
            this.cal.proChanged(this.getModel(), "entryentity", fieldKey);
            this.getView().updateView("entryentity", this.getModel().getEntryCurrentRowIndex("entryentity"));
        }
    }

    /**
     * 数量变更，查看是否需要重新获取对应的分级价
     */
    private void updateEntryPriceByQty() {
        // The tier's price is pushed to the line only if the field the user enters (exclusive or
        // inclusive, by tax type) is above zero, so an unpriced tier cannot zero the line price.
        DynamicObject parentRowObj = this.getModel().getEntryRowEntity("entryentity", this.getModel().getEntryCurrentRowIndex("entryentity"));
        DynamicObjectCollection subEntryCols = parentRowObj.getDynamicObjectCollection(SUBENTENTITY);
        int subIndex = this.getModel().getEntryCurrentRowIndex(SUBENTENTITY);
        if (subEntryCols.size() < subIndex + 1) {
            return;
        }
        DynamicObject subRowObj = this.getModel().getEntryRowEntity(SUBENTENTITY, subIndex);
        BigDecimal priceValue = BigDecimal.ZERO;
        if (SrcPurlistTieredQuote.TAX_TYPE_BASICINFONUM.equals(PdsCommonUtils.getTaxTypeByCompView(this.getView()))) {
            priceValue = subRowObj.getBigDecimal(TIERED_PRICE);
        } else {
            priceValue = subRowObj.getBigDecimal(TIERED_TAXPRICE);
        }

        if (priceValue.compareTo(BigDecimal.ZERO) > 0) {
            updateEntryPrice(parentRowObj, subRowObj);
        }
    }

    /**
     * Returns the tax multiplier 1 + rate/100, for example 13 → 1.13. A rate of zero or below
     * gives 1. Dividing by 100 always terminates, so the unscaled divide cannot throw.
     */
    private BigDecimal getTaxRate(DynamicObject parentRowObj) {
        BigDecimal taxRate = parentRowObj.getBigDecimal("taxrate");
        if (taxRate.compareTo(BigDecimal.ZERO) <= 0) {
            return BigDecimal.ONE;
        }
        return BigDecimal.ONE.add(taxRate.divide(new BigDecimal("100")));
    }

    /**
     * 根据报价分级类型设置字段显隐或可编辑性
     */
    private void setTieredVisibleAndEditable() {
        IFormView parentView = this.getView().getParentView();
        if (Objects.isNull(parentView)) {
            return;
        }

        if (Objects.equals("ide_formdesigner", parentView.getEntityId())) {
            return;
        }

        // A blank type or "1" hides both the tier panel and the line-level qtyfrom/qtyto. Type "2"
        // keeps the line quantities and hides only the panel. Type "3" hides the line quantities,
        // and also hides the panel when there are no parent lines.
        String tieredType = PdsCommonUtils.getTieredTypeByCompView(this.getView());
        if (StringUtils.isBlank(tieredType) || SrcPurlistTieredQuote.TIERED_TYPE_NON.equals(tieredType)) {
            this.getView().setVisible(Boolean.FALSE, "tieredadvconap", "qtyfrom", "qtyto");
        } else if (SrcPurlistTieredQuote.TIERED_TYPE_PURLIST.equals(tieredType)) {
            this.getView().setVisible(Boolean.FALSE, "tieredadvconap");
        } else if (SrcPurlistTieredQuote.TIERED_TYPE_SUPPLIER.equals(tieredType)) {
            isSupplierSetTieredQty();
            this.getView().setVisible(Boolean.FALSE, "qtyfrom", "qtyto");
            DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
            if (null == rows || rows.size() == 0) {// 父表没数据无法分级
                this.getView().setVisible(Boolean.FALSE, "tieredadvconap");
            }
        }
    }

    private void isSupplierSetTieredQty() {
        // Only tender and quote bills read the isSupplierSetTieredQty flow parameter. For any
        // other parent form, the tier quantity fields and the add/delete buttons keep their
        // existing state.
        String pEntityKey = this.getView().getParentView().getEntityId();
        // 如果是招标单或投标单，那么是否【供应商可设置分级数量】参数控制（tieredQty根据这个来isEnable和isVisible）
        if ("tnd_tenderbill".equals(pEntityKey) || "tnd_quotebill".equals(pEntityKey)) {
            boolean isSupplierSetTieredQty = ExtParameterUtils.convertToBoolen(
                    ExtParameterUtils.getExtParameterValueById("pds_flowconfig",
                            PdsCommonUtils.getSourceFlowIdByCompView(this.getView()),
                            "isSupplierSetTieredQty", false, PdsCommonUtils.getProjectIdByCompView(this.getView())));
            if (isSupplierSetTieredQty) {// 供应商设置数量
                this.getView().setEnable(Boolean.TRUE, -1, "tieredqtyfrom", "tieredqtyto");
                this.getView().setVisible(Boolean.TRUE, "newentrysub", "deleteentrysub");
            } else {// 使用采购清单数量
                this.getView().setEnable(Boolean.FALSE, -1, "tieredqtyfrom", "tieredqtyto");
                this.getView().setVisible(Boolean.FALSE, "newentrysub", "deleteentrysub");
            }
        }
    }

    /**
     * 分级类型：采购清单
     */
    private static final String TIERED_TYPE_PURLIST = "2";

    /**
     * 分级类型：供应商
     */
    private static final String TIERED_TYPE_SUPPLIER = "3";

    /**
     * 分级类型：不分级
     */
    private static final String TIERED_TYPE_NON = "1";

    /**
     * 按不含税单价报价
     */
    private static final String TAX_TYPE_BASICINFONUM = "2";

    /**
     * 分录：分级报价
     */
    private static final String SUBENTENTITY = "subentryentity";

    /**
     * 字段：分级不含税单价
     */
    private static final String TIERED_PRICE = "tieredprice";

    /**
     * 字段：分级含税单价
     */
    private static final String TIERED_TAXPRICE = "tieredtaxprice";

    /**
     * 字段：分级单位
     */
    private static final String TIERED_UNIT = "tieredunit";

    /**
     * 字段：分级币别
     */
    private static final String TIERED_CURR = "tieredcurr";

    /**
     * 字段：分级项目
     */
    private static final String TIERED_PROJECT = "tieredproject";

    /**
     * 分级数量从
     */
    private static final String TIERED_QTY_FROM = "tieredqtyfrom";

    /**
     * 分级数量至
     */
    private static final String TIERED_QTY_TO = "tieredqtyto";

    /**
     * 计算服务
     */
    private ICal cal = new SrcCalImpl();
}

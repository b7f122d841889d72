/*
 * Backs a decision summary form that lists several winning suppliers and is opened inside a parent
 * form. When data is bound, it caches the parent view, hides fields under compare or contract
 * parents and, under a direct purchase parent, offers only the quantity allocation type. Changing
 * the allocation type resets every entry's amounts, ratios and sign sub-entry values, and clears
 * the totals of a parent decision. Under type "2", editing an untaxed or taxed amount is checked
 * against its counterpart, recomputes every row's percentage share and fills the current row's
 * sign sub-entries. Submit is blocked while other signing parties lack attachments, and a
 * successful save or submit recalculates a direct purchase parent's ratios and totals.
 */
package kd.scm.src.formplugin.comp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsParameterUtils;
import kd.scm.src.common.calc.SrcGlobalCalcContext;
import kd.scm.src.common.calc.ratio.SrcRatioFacade;
import kd.scm.src.common.calc.total.SrcTotalFacade;
import kd.scm.src.common.enums.SrcDecisionEnum;
import kd.scm.src.common.util.SrcAppCache;
import kd.scm.src.common.util.SrcDecisionUtil;

/**
 * 定标多供应商插件
 */
public class SrcDecisionsumSupEdit extends AbstractBillPlugIn implements HyperLinkClickListener {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers this plugin on the entry grid so that hyperLinkClick receives clicks on its
        // link cells.
        final EntryGrid entry = this.getControl("entryentity");
        entry.addHyperClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // A form opened on its own has no parent view, so nothing is cached or hidden.
        IFormView pageView = this.getView().getParentView();
        if (pageView == null) {
            return;
        }
        // Stores the parent view in the app cache under this form's entity id and page id.
        SrcAppCache.put(this.getView().getEntityId(), this.getView().getPageId(), pageView);
        String entityId = pageView.getEntityId();
        if ("src_compare".equals(entityId) || "src_contract".equals(entityId)) {
            // 隐藏分摊方式、已定预算、币种、合同类型
            this.getView().setVisible(Boolean.FALSE, new String[] {"sumtype", "budgetamount",
                "currency", "contracttype"});
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String sumType = this.getModel().getDataEntity().getString("sumtype");
        // A blank allocation type defaults to "1", so propertyChanged treats the form as
        // quantity-based until the user chooses otherwise.
        if (StringUtils.isBlank(sumType)) {
            this.getModel().setValue("sumtype", "1");
        }

        ComboEdit comboEdit = this.getControl("sumtype");
        IFormView pageView = this.getView().getParentView();
        if (pageView != null) {
            String entityId = pageView.getEntityId();
            // Under a direct purchase parent, the combo is rebuilt with the single item "1", so
            // only the quantity-based type can be chosen there.
            if ("src_directpur".equals(entityId)) {
                List<ComboItem> data = new ArrayList<ComboItem>();
                data.add(new ComboItem(new LocaleString(
                    ResManager.loadKDString("按标的份额(数量)计算。", "SrcDecisionsumSupEdit_0", "scm-src-formplugin", new Object[0])),
                    "1"));
                comboEdit.setComboItems(data);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        // Only the first change set entry is read; the amount branches cast its new value to
        // BigDecimal.
        Object newValue = e.getChangeSet()[0].getNewValue();
        DynamicObjectCollection entryObjs = this.getModel().getEntryEntity("entryentity");
        // With no entry rows there is no current row to read, so the method returns before
        // indexing.
        if (entryObjs.size() == 0) {
            return;
        }
        IDataModel model = this.getModel();
        // 当前选择行索引
        int index = this.getModel().getEntryCurrentRowIndex("entryentity");
        // Validation and the sign sub-entry update both act on the focused row, so the edited
        // amount is taken to belong to that row.
        DynamicObject dynamicObject = entryObjs.get(index);
        // 分摊方式
        String sumType = this.getModel().getDataEntity().getString("sumtype");
        switch (key) {
            // 分摊方式发生变化
            case "sumtype":
                // 锁定视图
                this.getModel().beginInit();
                // 行索引
                int i = 0;
                for (DynamicObject entryObj : entryObjs) {
                    // 中标总金额未税
                    model.setValue("amount", null, i);
                    // 中标总金额含税
                    model.setValue("taxamount", null, i);
                    // 中标未税总金额占比
                    model.setValue("orderratio", null, i);
                    // 中标含税总金额占比
                    model.setValue("orderratio1", null, i);

                    // 合同类型
                    String contractType = entryObj.getString("contracttype");
                    DynamicObjectCollection entityObjs =
                        entryObj.getDynamicObjectCollection("subentryentity");
                    // 签约明细行索引
                    for (int j = 0; j < entityObjs.size(); j++) {
                        // 选中签约明细行
                        model.setEntryCurrentRowIndex("entryentity", i);
                        // Two-sided contracts get a 100 sign rate on every sign row; other
                        // contract types have it cleared.
                        if (Objects.equals(contractType, SrcDecisionEnum.TWO_SIDES.getCode())) {
                            // 签约比例
                            model.setValue("signrate", 100, j);
                        } else {
                            // 签约比例
                            model.setValue("signrate", null, j);
                        }
                        // 签约金额未税
                        model.setValue("signamount", null, j);
                        // 签约金额含税
                        model.setValue("signtaxamount", null, j);
                    }
                    // The for-each loop gives no index, so i is advanced by hand to keep it
                    // aligned with entryObj.
                    i++;
                }
                // 初始化完毕，提交本次变更信息，清空变更流程
                this.getModel().endInit();
                // 刷新界面
                this.getView().updateView("entryentity");

                // 父页面为定标时清空其汇总金额
                IFormView parentView = this.getView().getParentView();
                if (Objects.nonNull(parentView)) {
                    // Only a decision parent has its summed amounts cleared; sendFormAction pushes
                    // those parent model changes to the client.
                    if (Objects.equals("src_decision", parentView.getEntityId())) {
                        parentView.getModel().setValue("sumtaxamount", null);
                        parentView.getModel().setValue("sumamount", null);
                        this.getView().sendFormAction(parentView);
                    }
                }
                break;
            // 未税金额
            case "amount":
                // Only allocation type "2" reacts to amount edits; other types leave amounts,
                // ratios and sign amounts untouched.
                if (Objects.equals(sumType, "2")) {
                    // 含税金额小于未税金额时提示
                    if (dynamicObject.getBigDecimal("taxamount").compareTo((BigDecimal) newValue) < 0
                        && dynamicObject.getBigDecimal("taxamount").compareTo(BigDecimal.ZERO) > 0
                        && ((BigDecimal) newValue).compareTo(BigDecimal.ZERO) > 0) {
                        this.getView().showMessage(ResManager.loadKDString("中标未税金额应小于等于中标含税金额。",
                            "SrcDecisionsumSupEdit_1", "scm-src-formplugin", new Object[0]));
                        // Clears the rejected value and returns, so no ratio or sign amount is
                        // derived from it.
                        model.setValue("amount", null, index);
                        return;
                    }
                    // 分摊比例计算未税总金额占比
                    calAmount("amount", "orderratio");
                    // 设置签约金额
                    SrcDecisionUtil.setSubEntryEntityAmount(model, index, dynamicObject, (BigDecimal) newValue,
                        "signamount");
                }
                break;
            // 含税金额
            case "taxamount":
                if (Objects.equals(sumType, "2")) {
                    // 未税金额大于含税金额时提示
                    if (dynamicObject.getBigDecimal("amount").compareTo((BigDecimal) newValue) > 0
                        && dynamicObject.getBigDecimal("taxamount").compareTo(BigDecimal.ZERO) > 0
                        && ((BigDecimal) newValue).compareTo(BigDecimal.ZERO) > 0) {
                        this.getView().showMessage(ResManager.loadKDString("中标未税金额应小于等于中标含税金额。",
                            "SrcDecisionsumSupEdit_1", "scm-src-formplugin", new Object[0]));
                        model.setValue("taxamount", null, index);
                        return;
                    }
                    // 分摊比例计算含税总金额占比
                    calAmount("taxamount", "orderratio1");
                    // 设置签约金额
                    SrcDecisionUtil.setSubEntryEntityAmount(model, index, dynamicObject, (BigDecimal) newValue,
                        "signtaxamount");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 分摊比例计算
     * 
     * @param amountPro 金额属性
     * @param ratioPro 比例属性
     */
    private void calAmount(String amountPro, String ratioPro) {
        // Sums the given amount over all rows, then writes each row's share as a percentage. For
        // example, rows of 30 and 90 give a sum of 120, so the ratios are 0.250000×100 = 25 and
        // 0.750000×100 = 75.
        IDataModel model = this.getModel();
        DynamicObjectCollection entryObjs = model.getEntryEntity("entryentity");
        BigDecimal sumTaxAmount = BigDecimal.ZERO;
        // 存储金额，key:行索引，value：当前行金额
        Map<Integer, BigDecimal> taxAmountMap = new HashMap<Integer, BigDecimal>(4);
        for (int j = 0; j < entryObjs.size(); j++) {
            BigDecimal taxAmount = entryObjs.get(j).getBigDecimal(amountPro);
            // 金额求和
            sumTaxAmount = sumTaxAmount.add(taxAmount);
            taxAmountMap.put(j, taxAmount);
        }
        // When all amounts are zero, the sum is not positive and the method returns before
        // dividing, so existing ratios stay as they are.
        if (sumTaxAmount.compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }
        for (Map.Entry<Integer, BigDecimal> amountEntry : taxAmountMap.entrySet()) {
            // The quotient is rounded half-up to 6 places before scaling, so 1 of 3 rows yields
            // 0.333333 and then 33.3333.
            BigDecimal ratio = amountEntry.getValue().divide(sumTaxAmount, 6, BigDecimal.ROUND_HALF_UP)
                .multiply(new BigDecimal("100"));
            // 金额比例
            model.setValue(ratioPro, ratio, amountEntry.getKey());
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        AbstractOperate operate = (AbstractOperate) evt.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case "submit":
                // Submit check: a winning supplier fails when any sign row names a different
                // signing supplier whose attachment collection is missing or empty.
                DynamicObjectCollection entryCols =
                    this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                Set<String> supplierSet = new HashSet<String>();
                for (DynamicObject entryInfo : entryCols) {
                    String contracttype = entryInfo.getString("contracttype");
                    // Rows with contract type "1" are not checked.
                    if (StringUtils.equals("1", contracttype)) {
                        continue;
                    }
                    DynamicObject supplier = entryInfo.getDynamicObject("supplier");
                    if (supplier == null) {
                        continue;
                    }

                    long supplierid = SrmCommonUtil.getPkValue(supplier);
                    DynamicObjectCollection subEnCols =
                        entryInfo.getDynamicObjectCollection("subentryentity");
                    boolean iserr = false;
                    for (DynamicObject subEnInfo : subEnCols) {
                        DynamicObject signsupplier = subEnInfo.getDynamicObject("signsupplier");
                        long signSupplierId = SrmCommonUtil.getPkValue(signsupplier);
                        // Sign rows with no signing supplier (id 0), or with the winning supplier
                        // itself, need no attachment.
                        if (signSupplierId != 0 && signSupplierId != supplierid) {
                            DynamicObjectCollection attachCols =
                                subEnInfo.getDynamicObjectCollection("signsupplierattach");
                            if (attachCols == null || attachCols != null && attachCols.size() == 0) {
                                iserr = true;
                            }
                        }
                    }

                    if (iserr) {
                        // Collected into a set, so a supplier with several failing sign rows is
                        // named once.
                        supplierSet.add(supplier.getString("name"));
                    }
                }

                if (supplierSet != null && !supplierSet.isEmpty()) {
                    // Cancels the submit and lists every failing supplier name, joined with "、".
                    evt.setCancel(true);
                    evt.setCancelMessage(String.format(
                        ResManager.loadKDString("中标供应商(%1$s),其他签约方未上传附件。", "SrcDecisionsumSupEdit_2", "scm-src-formplugin",
                            new Object[0]),
                        supplierSet.stream().collect(Collectors.joining("、"))));
                }
                break;
            case "save":
            default:
                // do nothing
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String operateKey = evt.getOperateKey();
        switch (operateKey) {
            case "save":
            case "submit":
                // A failed save or submit skips the parent recalculation.
                if (!evt.getOperationResult().isSuccess()) {
                    return;
                }
                setWinSupplier();
                break;
            default:
                // do nothing
                break;
        }
    }

    /**
     * 父页面为直接采购时重新计算其分配比例与汇总金额
     */
    private void setWinSupplier() {
        // Recalculates the direct purchase parent by its primary key: ratios first, then totals,
        // with both calls sharing one calculation context.
        IFormView pageView = this.getView().getParentView();
        if (pageView == null) {
            return;
        }
        String entityId = pageView.getEntityId();

        // 仅直接采购时重新计算
        if (!entityId.equals("src_directpur")) {
            return;
        }
        DynamicObject parentDataEntity = pageView.getModel().getDataEntity();
        SrcGlobalCalcContext globalContext = new SrcGlobalCalcContext();
        SrcRatioFacade.getInstance().calculate(entityId, PdsCommonUtils.object2Long(parentDataEntity.getPkValue()),
            globalContext, false);
        SrcTotalFacade.getInstance().calculate(entityId, PdsCommonUtils.object2Long(parentDataEntity.getPkValue()),
            globalContext, false);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        final EntryGrid grid = (EntryGrid) evt.getSource();
        String gridKey = grid.getKey();
        if ("entryentity".equals(gridKey)) {
            // The focused row is used as the clicked row, so the analysis opened is for that row's
            // supplier.
            int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject row = this.getModel().getEntryRowEntity("entryentity", rowIndex);
            if (null != row) {
                // The form's parentid value serves as the project id in the filter.
                long projectId = PdsCommonUtils.object2Long(this.getModel().getValue("parentid"));
                long supplierId = row.getLong("supplier.id");
                String result = row.getString("result");
                // 判定结果为1或3时查询结果在比例结果集内的测算明细，否则查询结果集外的
                QFilter qfilters = new QFilter("project", "=", projectId);
                qfilters.and("supplier", "=", supplierId);
                Set<String> resultValueSet = PdsParameterUtils.getOrderRatioResultValueSet();
                // Results "1" and "3" select analysis records whose result is in the order-ratio
                // result set; every other result selects those outside it.
                if ("1".equals(result) || "3".equals(result)) {
                    qfilters.and("result", "in", resultValueSet);
                } else {
                    qfilters.and("result", "not in", resultValueSet);
                }
                // Opens the filtered src_analysetool list in a new main tab.
                OpenFormUtils.openListPage(this.getView(), "src_analysetool", ShowType.MainNewTabPage,
                    null, qfilters, null);
            }
        }
    }

}

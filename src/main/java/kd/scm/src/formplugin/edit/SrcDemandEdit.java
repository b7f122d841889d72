/*
 * Drives the sourcing demand bill form by reacting to its lifecycle events: it sets filters on F7
 * pickers and sends entry-grid hyperlink clicks to extension plugins. Before save or submit it
 * runs three steps in order: it refreshes reference prices, fills the entry organization from the
 * header organization, and copies the bill number into rows whose request source is "3". Each
 * field change in the entry grid first selects the changed row, then goes to a single shared
 * calculator that recomputes amounts. Operations whose key is a source type carry that type as an
 * operation variable, and after success they get push follow-up handling.
 */
package kd.scm.src.formplugin.edit;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.scm.common.util.cal.Cal4DynamicObj;
import kd.scm.common.util.cal.ICal;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsReportUtils;
import kd.scm.pds.common.util.SourceTypeUtils;
import kd.scm.pds.common.util.SrcCalImpl;
import kd.scm.src.common.hyperlink.SrcPurListHyperlinkHandler;
import kd.scm.src.common.pushproject.SrcPushProjectUtils;
import kd.scm.src.common.util.SrcDemandUtils;
import kd.scm.src.common.util.SrcProjectUtil;

public class SrcDemandEdit extends AbstractBillPlugIn implements BeforeF7SelectListener, HyperLinkClickListener {

    /**
     * Puts the framework's auto-add-row flag for set-by-number into the page cache as "false", so
     * it is in place for every later event of this view.
     */
    public void initialize() {
        getView().getPageCache().put("BOS.setRowDataByNumberAutoAddRow", "false");
    }

    @Override
    public void registerListener(EventObject e) {

        super.registerListener(e);
        // All three pickers call beforeF7Select, but that method has no case for category, so
        // category's picker opens with no extra filter.
        BasedataEdit srcflowconfig = (BasedataEdit) this.getControl("srcflowconfig");
        srcflowconfig.addBeforeF7SelectListener(this);

        BasedataEdit srcType2 = (BasedataEdit) this.getControl("srctype2");
        srcType2.addBeforeF7SelectListener(this);

        BasedataEdit category = (BasedataEdit) this.getControl("category");
        category.addBeforeF7SelectListener(this);
        // Clicks on hyperlink cells of entryentity go to hyperLinkClick.
        EntryGrid entryGrid = getView().getControl("entryentity");
        entryGrid.addHyperClickListener(this);

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {

        final FormOperate formOperate = (FormOperate) e.getSource();
        String operateKey = formOperate.getOperateKey();
        Set<String> sourceTypeSet = SourceTypeUtils.getAllSourceTypeKey();
        // The operation key is upper-cased, looked up in SourceTypeEnums, and stored as the
        // "sourcetype" variable on the operation option so the running operation can read it.
        if (sourceTypeSet.contains(operateKey)) {
            formOperate.getOption().setVariableValue("sourcetype", SourceTypeEnums.getValue(operateKey.toUpperCase()));
        } else if (operateKey.equals("save") || operateKey.equals("submit")) {
            // 提交、保存前事件
            updateReferPrice();

            // Each row keeps its own entryorg only when it has one and its reqsource11 is "2";
            // every other row gets the header org, so a row with an org but source "1" is
            // overwritten.
            beforeSaveHandle();

            setSrcBillNoValue();

        } else if (operateKey.equals("createpdf")) {
            PdsReportUtils.openCreatePdf(getView(), false, null);
        }
    }

    /**
     * 设置来源单据号
     */
    private void setSrcBillNoValue() {

        // Only rows whose reqsource11 is "3" get the header billno; rows with other sources keep
        // their srcbillno.
        DynamicObjectCollection rows = getModel().getEntryEntity(ENTRYKEY);
        for (int i = 0; i < rows.size(); i++) {
            String reqSource = rows.get(i).getString("reqsource11");
            if (Objects.equals(reqSource, "3")) {
                getModel().setValue("srcbillno", getModel().getDataEntity().get("billno"), i);
            }
        }
    }

    private void beforeSaveHandle() {

        DynamicObjectCollection rows = getModel().getDataEntity(true).getDynamicObjectCollection(ENTRYKEY);
        for (int index = 0; index < rows.size(); index++) {
            DynamicObject entryOrgObj = rows.get(index).getDynamicObject("entryorg");
            if (Objects.isNull(entryOrgObj)) {
                getModel().setValue("entryorg", getModel().getDataEntity().getLong("org.id"), index);
            } else {
                String reqSource = rows.get(index).getString(REQSOURCE11);
                if (!Objects.equals(reqSource, "2")) {
                    getModel().setValue("entryorg", getModel().getDataEntity().getLong("org.id"), index);
                }
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {

        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();

        // 分录字段变更时，选中变更所在行
        if (Objects.equals(e.getProperty().getParent().getName(), ENTRYKEY)) {
            ChangeData[] changeSet = e.getChangeSet();
            int rowIndex = changeSet[0].getRowIndex();
            int currRowIndex = getModel().getEntryCurrentRowIndex(ENTRYKEY);
            if (rowIndex >= 0 && currRowIndex != rowIndex) {
                EntryGrid grid = this.getControl(ENTRYKEY);
                grid.selectRows(rowIndex, true);
            }
        }

        switch (fieldKey) {
            case "purtype":
                // srcflowconfig's picker is filtered by the row's purtype (see setSrctypeSelect),
                // so a new purchase type clears the flow config and the decision item chosen under
                // the old one.
                getModel().setValue("srcflowconfig", null);
                getModel().setValue("decisionitem", null);
                break;
            case "resultstatus":
                //如果是「状态」修改
                if (!"A".equals(getModel().getValue("resultstatus"))) {
                    getModel().setValue("istemppush", Boolean.FALSE);
                }
                break;
            case "istemppush":
                //如果是「临时项目」修改
                if (((Boolean) getModel().getValue("istemppush"))) {
                    // tempreason is required exactly while istemppush is true.
                    setMustInput(true, "tempreason");
                } else {
                    setMustInput(false, "tempreason");
                }
                break;
            case "biztype":
                // No break here, so control falls into default, which only breaks.
                SrcProjectUtil.resetSoureFlow(this.getView(), e);
            default:
                break;
        }

        // Every change, header or entry, goes to the shared calculator with the entry key and the
        // changed field name.
        cal.proChanged(getModel(), ENTRYKEY, fieldKey);
    }

    @Override
    public void afterBindData(EventObject e) {

        super.afterBindData(e);

        // Each of these steps may write model values, and all of them run before the data-changed
        // flag is cleared, so a freshly loaded bill is not shown as modified.
        autoLoadScenepurorg();

        setBillStatus();
        // 同步金蝶云的单据，计算含税金额
        calTaxFromK3cloud();
        // 结束 忽略 实体默认值所生成的“数据变更”
        getModel().setDataChanged(false);

    }

    // 同步金蝶云的单据，计算含税金额
    public void calTaxFromK3cloud() {

        String srcbilltype = (String) getModel().getValue("srcbilltype");
        // Only bills whose srcbilltype is "PUR_Requisition" are recalculated here.
        if (!"PUR_Requisition".equals(srcbilltype)) {
            return;
        }

        DynamicObject dataEntity = getModel().getDataEntity();
        BigDecimal sumAmount = (BigDecimal) dataEntity.get("sumtaxamount");
        // compareTo treats 0 and 0.00 alike, so a zero total of any scale triggers the
        // recalculation, while a total such as 120.50 is left alone; currency is copied into curr
        // before calByQty recomputes amounts from quantities, then only the two header totals are
        // redrawn.
        if (BigDecimal.ZERO.compareTo(sumAmount) == 0) {
            // 赋值币别
            dataEntity.set("curr", dataEntity.get("currency"));
            Cal4DynamicObj.calByQty(dataEntity, ENTRYKEY);

            getView().updateView("sumtaxamount");
            getView().updateView("sumamount");
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {

        String key = e.getProperty().getName();
        switch (key) {
            case "srctype2":
                setSrctype2Select(e);
                break;
            case "srcflowconfig":
                setSrctypeSelect(e);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeBindData(EventObject e) {

        // Parent-based hiding runs first; source-type button visibility then follows from the
        // rows' purchase types.
        hideSomeButton();
        //设置寻源方式按钮可见性
        setButtonVisible();
    }

    private void setButtonVisible() {

        DynamicObjectCollection rows = getModel().getEntryEntity("entry");
        // Builds the set of distinct purtype numbers on the rows and skips rows without a purtype.
        Set<String> purTypes = rows.stream().map(row -> Optional.ofNullable(row.getDynamicObject("purtype"))
                .map(type -> type.getString("number")).orElse(null)).filter(Objects::nonNull).collect(Collectors.toSet());

        for (String type : purTypes) {
            String sourceType = SourceTypeEnums.getName(type);
            // The button key is the enum name with underscores removed, lower-cased; a name "A_B"
            // would give key "ab".
            getView().setVisible(Boolean.TRUE, new String[]{sourceType.replace("_", "").toLowerCase()});
        }

        Set<String> typeEnums = Arrays.stream(SourceTypeEnums.values()).map(SourceTypeEnums::getValue)
                .collect(Collectors.toSet());
        // Every enum value not used by a row has its button hidden, so each source-type button is
        // visible only if at least one row uses that type.
        typeEnums.removeAll(purTypes);
        for (String type : typeEnums) {
            String sourceType = SourceTypeEnums.getName(type);
            getView().setVisible(Boolean.FALSE, new String[]{sourceType.replace("_", "").toLowerCase()});
        }
    }


    private void setMustInput(boolean isMustInput, String... keys) {

        for (String key : keys) {
            // Each key must name a FieldEdit control.
            FieldEdit edit = this.getControl(key);
            edit.setMustInput(isMustInput);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {

        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // A missing or failed result skips all follow-up handling.
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            Set<String> sourceTypeSet = SourceTypeUtils.getAllSourceTypeKey();
            if (sourceTypeSet.contains(operateKey)) {
                SrcDemandUtils.afterPushOperation(args, getView());
            } else if (operateKey.equals("audit")) {
                //审核后提示并刷新
                SrcPushProjectUtils.showTipsAfterDemandAudit(this.getView(), args);
                // Refresh reloads the audited bill after the tip is shown.
                this.getView().invokeOperation("refresh");
            }
        }
    }

    public void hideSomeButton() {
        // Looks up the opening page by its id; the lookup gives null when there is no parent page,
        // and then nothing is hidden.
        IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        if (parentView == null) {
            return;
        }
        if ("src_decisioncfm".equals(parentView.getEntityId())) {
            // 从决策确认页面打开时，隐藏部分按钮
            getView().setVisible(Boolean.FALSE, "baritemap1", "initiatechange");
        }
    }

    private void setSrctypeSelect(BeforeF7SelectEvent evt) {

        int curInx = getModel().getEntryCurrentRowIndex("entry");

        // purtype is read from the current entry row; without it the picker is cancelled with a
        // message.
        DynamicObject sourcetype = (DynamicObject) getModel().getValue("purtype", curInx);
        if (sourcetype == null) {
            getView().showMessage(ResManager.loadKDString("请填写寻源方式。", "SrcDemandEdit_4", "scm-src-formplugin", new Object[0]));
            evt.setCancel(true);
            return;
        }
        Map<String, Object> paramMap = new HashMap<>(2);
        paramMap.put("sourcetype", sourcetype.getPkValue());
        paramMap.put("ismustinput", "1");
        // The picker gets the "src_project_srctype_filter" scheme, with the row's purtype key as
        // "sourcetype" and "ismustinput" set to "1", and the header data as context.
        SchemeFilterUtils.setSchemeF7Filter(evt, getModel().getDataEntity(), "src_project_srctype_filter", paramMap);
    }

    private void setSrctype2Select(BeforeF7SelectEvent evt) {

        Map<String, Object> paramMap = new HashMap<>(2);
        // Unlike srcflowconfig, this filter takes its source type from the header field
        // sourcetype2 rather than from an entry row.
        long sourcetypeId = getModel().getDataEntity().getLong("sourcetype2.id");
        paramMap.put("sourcetype", sourcetypeId);
        paramMap.put("ismustinput", "1");
        SchemeFilterUtils.setSchemeF7Filter(evt, getModel().getDataEntity(), "src_project_srctype_filter", paramMap);
    }

    /**
     * 根据主表采购组织自动加载当前分录行的采购组织
     */
    private void autoLoadScenepurorg() {

        IDataModel model = getModel();
        // Returns early when there are no rows or no header org; otherwise only the current row's
        // scenepurorg is set, to a one-element collection holding the header org.
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection("entry");
        if (rows == null || rows.size() == 0) {
            return;
        }
        DynamicObject purorg = (DynamicObject) model.getValue("org");
        // 主表采购组织未填写时，不自动加载
        if (null == purorg) {
            return;
        }
        int index = model.getEntryCurrentRowIndex("entry");
        DynamicObjectCollection dycols = new DynamicObjectCollection();
        dycols.add(purorg);
        model.setValue("scenepurorg", dycols, index);
    }

    /**
     * 设置单据状态
     */
    private void setBillStatus() {

        // Nothing changes when the bill has no billstatus field, and a view-mode show parameter
        // wins over the stored status.
        IDataEntityProperty property = getModel().getProperty("billstatus");
        if (property != null) {
            if (getView().getFormShowParameter().getStatus() == OperationStatus.VIEW) {
                ((IBillView) getView()).setBillStatus(BillOperationStatus.VIEW);
            } else {
                String value = (String) getModel().getValue("billstatus");
                // Stored status maps as follows: "A" from the database becomes EDIT, a new "A"
                // becomes ADDNEW, "B" becomes SUBMIT and "C" becomes AUDIT; any other value leaves
                // the view status as it was.
                if ("A".equals(value)) {
                    // 保存状态
                    boolean bFromDb = getModel().getDataEntity().getDataEntityState().getFromDatabase();
                    if (bFromDb) {
                        ((IBillView) getView()).setBillStatus(BillOperationStatus.EDIT);
                    } else {
                        ((IBillView) getView()).setBillStatus(BillOperationStatus.ADDNEW);
                    }
                } else if ("B".equals(value)) {
                    // 提交状态
                    ((IBillView) getView()).setBillStatus(BillOperationStatus.SUBMIT);
                } else if ("C".equals(value)) {
                    // 审核状态
                    ((IBillView) getView()).setBillStatus(BillOperationStatus.AUDIT);
                }
            }
        }


    }

    /**
     * 更新分录参考价。
     */
    public void updateReferPrice() {

        DynamicObject obj = this.getModel().getDataEntity(true);
        // Prices are updated on the full data entity, so the whole entry grid is redrawn
        // afterwards.
        SrcDemandUtils.updateReferPrice(obj);
        this.getView().updateView(ENTRYKEY);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {

        ExtPluginContext context = new ExtPluginContext();
        context.setView(this.getView());
        context.setHyperLinkClickEvent(evt);
        // Handling goes to the extension plugins registered under SrcPurListHyperlinkHandler's
        // simple name, which receive the view and the click event in the context.
        ExtPluginFactory.executeExtplugin(SrcPurListHyperlinkHandler.class.getSimpleName(), context, true);
    }

    /**
     * One calculator instance serves every propertyChanged call of this form.
     */
    private ICal cal = new SrcCalImpl();
    private static final String ENTRYKEY = "entryentity";
    private static final String REQSOURCE11 = "reqsource11";
}

/*
 * Drives the sourcing project bill form by showing or hiding toolbar buttons and fields according
 * to the project's source type, flow template and purchase list status, narrowing F7 lookups, and
 * pushing header changes into embedded component pages whose page ids are read from SrcAppCache.
 * Buttons that need a saved bill run "save" first and put a page-cache flag that afterDoOperation
 * reads to mute the save message. A change of srctype or sourcetype puts a second flag that
 * manageTypeChange consumes, so package data is reset without asking. A direct switch away from
 * management type "2" asks for confirmation first and is finished in confirmCallBack.
 */
package kd.scm.src.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.BillFormUtil;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.carryvalue.PdsCarryValueFacade;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.enums.PdsFlowConfigEnum;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.mytask.SrcMyTaskContext;
import kd.scm.pds.common.mytask.SrcMyTaskFacade;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsDefaultConfigUtil;
import kd.scm.pds.common.util.PdsMetadataUtil;
import kd.scm.pds.common.util.PdsParameterUtils;
import kd.scm.pds.common.util.SrcClarifyUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.extplugin.project.SrProjectSourceFlowHandler;
import kd.scm.src.common.util.SrcAppCache;
import kd.scm.src.common.util.SrcBidCompTplUtil;
import kd.scm.src.common.util.SrcNoticeSupUtil;
import kd.scm.src.common.util.SrcPackageUtil;
import kd.scm.src.common.util.SrcProjectUtil;
import kd.scm.src.common.util.SrcPurListUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 寻源项目编辑插件类
 * 
 */
public class SrcProjectEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    /** 采购类型字段key */
    private static final String KEY_SOURCETYPE = "sourcetype";
    /**
     * Key of the sourcing flow field; its F7 lookup is filtered by the source type, and its value
     * drives management type, invite need and the submit button.
     */
    private static final String KEY_SRCTYPE = "srctype";
    /** 寻源基本信息页面id字段key */
    private static final String BASEINFOPAGEID = "baseinfopageid";
    /** 寻源成交规则页面id字段key */
    private static final String WINRULEPAGEID = "winrulepageid";
    /** 采购物料清单工具栏 */
    private static final String BAR_PUR_LIST = "barpurlist";
    /** 采购决策字段key */
    private static final String PURDECISION = "purdecision";

    /**
     * Toolbar item key for notifying suppliers; it is shown only when the invite parameter is
     * enabled and is handled in beforeItemClick.
     */
    private static final String BAR_NOTICESUP = "bar_noticesup";

    /**
     * 在绑定图层数据之前触发
     *
     * @param e
     */
    @Override
    public void beforeBindData(EventObject e) {
        // Runs the visibility and status setters before the form is drawn; setPurlistStatus writes
        // a model value, which is why the dirty flag is reset further down.
        super.beforeBindData(e);
        setPurlistStatus();
        setVisibleIsSplitdoc();
        setVisibleNoticeSup();
        setVisibleManageType();
        // Limits the management type combo to the options allowed by the chosen sourcing flow, the
        // same call propertyChanged makes when srctype changes.
        SrcProjectUtil.getManageTypeComboByTenderType(getModel().getDataEntity(), getView());
        // 供应商选择按钮
        SrcProjectUtil.setSupplierVisible(getModel().getDataEntity().getDynamicObject(KEY_SOURCETYPE),
            getView());
        SrcProjectUtil.setBaseInfoVisible(getModel().getDataEntity().getDynamicObject(KEY_SOURCETYPE),
            getView());

        // Clears the field key of the tendertype control, so the control is no longer tied to a
        // model field.
        FieldEdit tenderType = (FieldEdit) this.getControl("tendertype");
        tenderType.setFieldKey(null);

        // Resets the dirty flag after the programmatic writes above, so opening the bill is not
        // seen as an unsaved user edit.
        getModel().setDataChanged(false);


        // 设置创建包件是否显示
        SrcPackageUtil.setCreatePackageVisible(getView());

    }

    /**
     * Shows submit when at least one src_packagef7 record references this project, otherwise hides
     * it; the callers show submit first and then let this check hide it again.
     */
    private void setVisibleNoPackageSubmit() {
        QFilter packageFilter = new QFilter("project", "=",
                SrmCommonUtil.getPkValue(getModel().getDataEntity()));
        if (QueryServiceHelper.exists("src_packagef7", packageFilter.toArray())) {
            getView().setVisible(Boolean.TRUE, "bar_submit");
        } else {
            getView().setVisible(Boolean.FALSE, "bar_submit");
        }

    }

    /**
     * 在绑定模型数据之后触发
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 设置采购类型默认值
        SrcProjectUtil.setBizTypeDefaultValue(getModel());
        // Runs after the biz type default is set, because the submit and calculate rules read the
        // loaded entity, including its flow entries.
        setVisibleSubmit();
        setVisibleCalculate(getModel().getDataEntity().getString("sourcetype.number"));
        // The default biz type written above would otherwise mark the new bill as changed.
        getModel().setDataChanged(false);
    }

    /**
     * Hides the calculate button, then shows it when the source type number is DIRECT_PUR, NET_PUR
     * or INTERNAL_SALE; a null number matches none of them and leaves it hidden.
     */
    private void setVisibleCalculate(String sourceType) {
        getView().setVisible(Boolean.FALSE, new String[] {"bar_calculate"});
        if (Objects.equals(sourceType, SourceTypeEnums.DIRECT_PUR.getValue())
            || Objects.equals(sourceType, SourceTypeEnums.NET_PUR.getValue())
            || Objects.equals(sourceType, SourceTypeEnums.INTERNAL_SALE.getValue())) {
            getView().setVisible(Boolean.TRUE, new String[] {"bar_calculate"});
        }
    }

    private void setPurlistStatus() {
        // Defaults to an empty string, so purlistStatus is cleared when no purchase list exists
        // yet.
        Object billstatus = "";
        long projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
        // The purchase list is looked up by the project's own primary key, so the two bills share
        // one id; for an unsaved project the id converts to 0.
        DynamicObject purlistObj =
            QueryServiceHelper.queryOne("src_purlist", "id,billstatus", new QFilter[] {new QFilter("id", "=", projectId)});
        if (purlistObj != null) {
            billstatus = purlistObj.get("billstatus");
        }
        getModel().setValue("purlistStatus", billstatus);
    }

    /**
     * Picks one of three layouts: flow template with a purchase list component, purchase list as a
     * main flow node, or neither. The first two return early with submit tied to package
     * existence; in the last case submit also depends on the purchase list being audited.
     */
    private void setVisibleSubmit() {
        boolean isContainPurlistComp = false;
        boolean isPurlistMainNode = false;
        DynamicObject obj = this.getModel().getDataEntity(true);
        // 流程配置分录有数据，则表示选择了流程模板
        DynamicObjectCollection entryNodeCols = obj.getDynamicObjectCollection("entrymainflow");
        // An empty entrymainflow entry means no flow template was chosen; the purchase list button
        // is then hidden for CONFIRM_PRICE, INPUT_PRICE and NET_PUR source types.
        if (null == entryNodeCols || entryNodeCols.size() == 0) {// 普通项目，有采购清单
            DynamicObject sourceTypeObj = obj.getDynamicObject("sourcetype");
            if (null != sourceTypeObj) {
                String sourceType = sourceTypeObj.getString("number");
                if (SourceTypeEnums.CONFIRM_PRICE.getValue().equals(sourceType)
                    || SourceTypeEnums.INPUT_PRICE.getValue().equals(sourceType)
                    || SourceTypeEnums.NET_PUR.getValue().equals(sourceType)) {
                    getView().setVisible(Boolean.FALSE, new String[] {"barpurlist"});
                } else {
                    getView().setVisible(Boolean.TRUE, new String[] {"barpurlist"});
                }
            }
        }
        // Finds the flow node bound to src_purlist; a node whose entity type is not a SubEntryType
        // is taken to be a main tab rather than a sub tab.
        DynamicObject node = SrcBidCompTplUtil.getCurrNode(obj, "src_purlist", false);
        if (null != node) {
            if (SrcPurListUtil.isContainPurlistComp(getView(), getModel())) {
                isContainPurlistComp = true;
            } else if (!(node.getDataEntityType() instanceof SubEntryType)) {
                isPurlistMainNode = true;
            }
        }
        // When the purchase list lives inside the project, both purchase list buttons are hidden
        // and submit depends only on whether packages exist.
        if (isContainPurlistComp) {// 普通项目包含采购清单组件
            getView().setVisible(Boolean.TRUE, new String[] {"bar_submit"});
            setVisibleNoPackageSubmit();
            getView().setVisible(Boolean.FALSE, new String[] {"barpurlist"});
            getView().setVisible(Boolean.FALSE, new String[] {"purlist"});
            return;
        }

        if (isPurlistMainNode) {// 采购清单节点为主页签
            getView().setVisible(Boolean.TRUE, new String[] {"bar_submit"});
            setVisibleNoPackageSubmit();
            getView().setVisible(Boolean.FALSE, new String[] {"barpurlist"});
            getView().setVisible(Boolean.FALSE, new String[] {"purlist"});
            return;
        }
        // 采购清单节点为子页签或者不包含采购清单
        getView().setVisible(Boolean.TRUE, new String[] {"barpurlist"});
        getView().setVisible(Boolean.FALSE, new String[] {"purlist"});

        // Example: with the purchase list not audited, submit is hidden; audited and billstatus
        // "C" leaves submit as it was; audited with any other status shows submit, subject to the
        // package check.
        boolean isAudit = SrcPurListUtil.checkPurlistStatus(getModel(), BillStatusEnum.AUDIT.getVal());
        String billstatus = getModel().getDataEntity().getString("billstatus");
        if (isAudit == false) {
            getView().setVisible(Boolean.FALSE, new String[] {"bar_submit"});
        } else if ("C".equals(billstatus)) {
            // 单据状态为C时不改变提交按钮的显示
        } else {
            getView().setVisible(Boolean.TRUE, new String[] {"bar_submit"});
            setVisibleNoPackageSubmit();
        }

    }

    private void setVisibleNoticeSup() {
        // The notify-supplier button follows the invite parameter read from the model, both ways.
        getView().setVisible(PdsParameterUtils.isInviteByParam(this.getModel()), new String[] {"bar_noticesup"});
    }

    private void setVisibleManageType() {
        // Once the purchase list has reached submit status, management type and sourcing flow are
        // locked, so they cannot change under an existing list.
        if (SrcPurListUtil.checkPurlistStatus(getModel(), BillStatusEnum.SUBMIT.getVal())) {
            this.getView().setEnable(false, new String[] {"managetype", "srctype"});
        } else {
            this.getView().setEnable(true, new String[] {"managetype", "srctype"});
        }

    }

    private void setVisibleIsSplitdoc() {
        // 采购清单审核 && 使用招标资料组件 才显示对应的字段
        if (SrcPurListUtil.checkPurlistStatus(getModel(), BillStatusEnum.AUDIT.getVal()) && hasBidDocComp()) {
            getView().setVisible(true, "issplitdoc");
        } else {
            getView().setVisible(false, "issplitdoc");
        }
    }

    /**
     * 寻源项目是否包含招标资料组件
     * 
     * @return
     */
    protected boolean hasBidDocComp() {
        // Loads the full entity because the component keys are collected from the template entry
        // rows.
        DynamicObject billObj = getModel().getDataEntity(true);
        List<String> compKeyList = TemplateUtil.getCompKeyListByTplEntry(billObj);
        if (compKeyList.contains("src_biddoc_src")) {
            return true;
        }
        return false;
    }

    @Override
    public void registerListener(EventObject e) {
        // Registers this plugin as the F7 listener on each lookup control present on the layout; a
        // missing control is skipped, and beforeF7Select only acts on four of these keys.
        super.registerListener(e);
        // 打开页面时注册采购类型的BeforeF7Select事件
        BasedataEdit srctypeEdit = getView().getControl(KEY_SRCTYPE);
        if (srctypeEdit != null) {
            srctypeEdit.addBeforeF7SelectListener(this);
        }
        // 打开页面时注册采购组织的BeforeF7Select事件
        BasedataEdit purorgEdit = getView().getControl("purorg");
        if (purorgEdit != null) {
            purorgEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit sourcetype = getView().getControl(KEY_SOURCETYPE);
        if (sourcetype != null) {
            sourcetype.addBeforeF7SelectListener(this);
        }
        BasedataEdit source = getView().getControl("source");
        if (source != null) {
            source.addBeforeF7SelectListener(this);
        }
        BasedataEdit region = getView().getControl("region");
        if (region != null) {
            region.addBeforeF7SelectListener(this);
        }
        BasedataEdit supplierUserEdit = getView().getControl("supplieruser");
        if (null != supplierUserEdit) {
            supplierUserEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit biztype = getView().getControl("biztype");
        if (null != biztype) {
            biztype.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // A source method of "setItemByNumber" means the value was typed rather than picked in the
        // dialog; in that case the supplier user check stays silent.
        String sourceMethod = evt.getSourceMethod();
        String key = evt.getProperty().getName();
        switch (key) {
            case "source":
                setSourceSelect(evt);
                break;
            case KEY_SRCTYPE:
                String setitemBynumber = "setItemByNumber";
                if (Objects.equals(sourceMethod, setitemBynumber)) {
                    setSrctypeSelect(evt, false);
                } else {
                    setSrctypeSelect(evt, true);
                }
                break;
            case KEY_SOURCETYPE:
                setSourceTypeSelect(evt);
                break;
            case "supplieruser":
                String setitemBynumber2 = "setItemByNumber";
                if (Objects.equals(sourceMethod, setitemBynumber2)) {
                    setSupplieruserSelect(evt, false);
                } else {
                    setSupplieruserSelect(evt, true);
                }
                break;
            default:
                break;
        }

    }

    private void setSourceSelect(BeforeF7SelectEvent evt) {
        List<QFilter> filters = evt.getCustomQFilters();
        DynamicObject typeObj = this.getModel().getDataEntity().getDynamicObject("sourcetype");
        if (Objects.nonNull(typeObj)) {
            // When a source type is set, only demands that have an entry with that purchase type
            // are offered.
            filters.add(new QFilter("entryentity.purtype.id", "=", typeObj.getPkValue()));
        }
        // Gets the orgs where the current user holds the given permission on src_project; without
        // all-org permission, demands are limited to those orgs.
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(
            RequestContext.get().getCurrUserId(), null, "src_project", "47150e89000000ac");
        List<Long> purOrgs = hasPermOrgResult.getHasPermOrgs();
        if (!hasPermOrgResult.hasAllOrgPerm()) {// 无全组织权限
            filters.add(new QFilter("org.id", "in", purOrgs));
        }
    }

    private void setSrctypeSelect(BeforeF7SelectEvent evt, boolean isShowMessage) {
        /**
         * 此处增加招标单类型中方案必录 所关联的招标方式的过滤逻辑
         */
        QFilter qfilter = new QFilter("entrynode.biznode", "!=", PdsBizNodeEnums.PREPROJECT.getId());
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        showParameter.getListFilterParameter().setFilter(qfilter);
        Map<String, Object> paramMap = new HashMap<>(2);
        long sourcetypeId = this.getModel().getDataEntity().getLong("sourcetype" + ".id");
        paramMap.put("sourcetype", sourcetypeId);
        // 是否必录
        paramMap.put("ismustinput", "1");
        SchemeFilterUtils.setSchemeF7Filter(evt, this.getModel().getDataEntity(),
            "src_project_srctype_filter", paramMap);
    }

    private void setSourceTypeSelect(BeforeF7SelectEvent evt) {
        // With no source demand chosen, no filter is set and every source type is offered.
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter().getShowParameter();
        QFilter qFilter = null;
        DynamicObject source = (DynamicObject)this.getModel().getValue("source");
        if (Objects.nonNull(source)) {
            Object sourcePk = source.getPkValue();
            // Loads the demand and collects the purchase type of each entry, skipping empty ones;
            // the filter then allows only those ids, so duplicates in the list have no effect.
            DynamicObject demand = BusinessDataServiceHelper.loadSingle(sourcePk, "src_demand");
            DynamicObjectCollection entrys = demand.getDynamicObjectCollection("entry");
            List<Object> ids = new ArrayList<>();
            for (DynamicObject entry : entrys) {
                if (Objects.nonNull(entry.getDynamicObject("purtype"))) {
                    ids.add(entry.getDynamicObject("purtype").getPkValue());
                }
            }
            qFilter = new QFilter("id", "in", ids);
        }
        if (Objects.nonNull(qFilter)) {
            showParameter.getListFilterParameter().setFilter(qFilter);
        }
    }

    private void setSupplieruserSelect(BeforeF7SelectEvent evt, boolean isShowMessage) {
        List<QFilter> filters = evt.getCustomQFilters();
        Object currSupObj = this.getModel().getValue("supplier");
        // Without a supplier there is no business partner to filter by, so the lookup is
        // cancelled; the tip is shown only for a dialog pick, not for a typed number.
        if (null == currSupObj) {
            if (isShowMessage) {
                getView().showTipNotification(
                    ResManager.loadKDString("请先选择供应商。", "SrcProjectEdit_7", "scm-src-formplugin", new Object[0]));
            }
            evt.setCancel(true);
            return;
        }
        // Supplier users are matched through the business partner linked to the chosen supplier.
        long bizPartnerId = BizPartnerUtil.getBizPartnerBySupplier(((DynamicObject)currSupObj).getLong("id"));
        QFilter qFilter = new QFilter("bizpartner", "=", bizPartnerId);
        filters.add(qFilter);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String key = evt.getItemKey();
        // The data entity is read once here; the purchase list branch validates sourcing flow,
        // management type and org_tmp before opening anything.
        DynamicObject obj = this.getModel().getDataEntity(true);
        long billId = PdsCommonUtils.object2Long(obj.getPkValue());
        switch (key) {
            case BAR_PUR_LIST:
            case "purlist":
                // Reads the data entity loaded once at the start of beforeItemClick. billId is
                // taken before any save made in this branch, so after that save the id is read
                // again.
                DynamicObject srctype = obj.getDynamicObject(KEY_SRCTYPE);
                if (srctype == null) {
                    getView().showMessage(String.format(
                        ResManager.loadKDString("请先填写%1$s。", "SrcProjectEdit_0", "scm-src-formplugin", new Object[0]),
                        PdsMetadataUtil.getFieldDisplayName(this.getControl(KEY_SRCTYPE))));
                    return;
                }
                String manageType = obj.getString("managetype");
                if (StringUtils.isBlank(manageType)) {
                    getView().showMessage(String.format(
                        ResManager.loadKDString("请先填写%1$s。", "SrcProjectEdit_0", "scm-src-formplugin", new Object[0]),
                        PdsMetadataUtil.getFieldDisplayName(this.getControl("managetype"))));
                    return;
                }
                DynamicObject orgTmp = obj.getDynamicObject("org_tmp");
                if (Objects.isNull(orgTmp)) {
                    getView().showMessage(String.format(
                        ResManager.loadKDString("请先填写%1$s。", "SrcProjectEdit_0", "scm-src-formplugin", new Object[0]),
                        PdsMetadataUtil.getFieldDisplayName(this.getControl("org_tmp"))));
                    return;
                }
                String billstatus = obj.getString("billstatus");
                // 不为已提交、已审核、已确认完成，先保存单据
                if (billstatus == null || "".equals(billstatus) || "A".equals(billstatus)) {
                    // Tells afterDoOperation to suppress the save success message for this
                    // implicit save.
                    getPageCache().put(NOT_SHOW_MESSAGE, "1");
                    OperationResult result = getView().invokeOperation("save");
                    // If the save fails, nothing is opened and the framework result message is
                    // shown.
                    if (result.isSuccess()) {
                        getView().showForm(BillFormUtil.assembleShowBillFormParam("src_purlist",
                            ShowType.MainNewTabPage, OperationStatus.EDIT,
                            PdsCommonUtils.object2Long(getModel().getDataEntity().getPkValue()), null, null));
                    }
                    return;
                }
                // Other statuses open the purchase list directly, in edit mode, under the project
                // id.
                getView().showForm(BillFormUtil.assembleShowBillFormParam("src_purlist", ShowType.MainNewTabPage,
                    OperationStatus.EDIT, billId, null, null));
                break;
            case BAR_NOTICESUP:
                DynamicObject noticeObj = getModel().getDataEntity();
                SrcNoticeSupUtil.showNoticeSup(noticeObj, getView());
                break;
            case "notify":
                // Only asks for confirmation here; the actual notification is sent in
                // confirmCallBack under the "notify" callback id, and the button's own action is
                // cancelled.
                getView().showConfirm(ResManager.loadKDString("将通知相关人员进行利益关系澄清，是否继续？", "SrcProjectEdit_1", "scm-src-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener("notify"));
                evt.setCancel(true);
                break;
            case "todotask":
                // Opens the member clarification list filtered to this project.
                QFilter qFilter = new QFilter("project", "=", billId);
                OpenFormUtils.openListPage(this.getView(), "src_memberclarify", ShowType.MainNewTabPage, null, qFilter, null);
                break;
            // 计算按钮执行前先保存单据
            case "bar_calculate":
                // The calculation works on stored data, so the bill is saved silently first; a
                // failed save cancels the button's operation.
                getPageCache().put(NOT_SHOW_MESSAGE, "1");
                OperationResult result = getView().invokeOperation("save");
                if (!result.isSuccess()) {
                    // 取消自定义事件的执行
                    evt.setCancel(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String key = evt.getCallBackId();
        IDataModel model = getModel();
        switch (key) {
            case "notify":
                if (evt.getResult() != MessageBoxResult.Yes) {
                    return;
                }
                // A project id of 0 means the bill has not been saved, so there is nothing to
                // notify about.
                long projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
                if (projectId == 0) {
                    return;
                }
                Map<String, Object> notifyMap =
                    SrcClarifyUtils.notifyAllMember(getView(), projectId, "src_project_man");
                // The result map carries a "succed" boolean and a "message" text; on success the
                // form is refreshed to show the updated state.
                if ((boolean)notifyMap.get("succed")) {
                    getView().showSuccessNotification(notifyMap.get("message").toString());
                    this.getView().invokeOperation("refresh");
                } else {
                    getView().showTipNotification(notifyMap.get("message").toString());
                }
                break;
            // Answer to the management type switch prompt: Yes runs the same package reset as
            // manageTypeChange, anything else restores "2".
            case MANAGETYPE_CALLID:
                MessageBoxResult result = evt.getResult();
                if (MessageBoxResult.Yes.equals(result)) {
                    DynamicObject billObj = this.getModel().getDataEntity(true);
                    SrcPackageUtil.updateCompPackageData(billObj);
                    SrcPackageUtil.deletePackageData(billObj);
                    getView().invokeOperation("reloadcomp");
                } else {
                    // The old value is written inside beginInit/endInit and the control refreshed
                    // with updateView, so restoring it does not count as a new user change.
                    model.beginInit();
                    model.setValue("managetype", "2");
                    model.endInit();
                    getView().updateView("managetype");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        // Page ids of embedded component pages are stored in SrcAppCache and read on every change,
        // since they are only known once those pages are open.
        String baseInfopageId = (String)SrcAppCache.get(BASEINFOPAGEID, String.class, getView());
        String winrulepageid = (String)SrcAppCache.get(WINRULEPAGEID, String.class, getView());
        String inviteSupplierId = getPageCache().get("src_supplier_invite");

        IFormView projectView = this.getView();
        switch (fieldKey) {
            case KEY_SRCTYPE:
                // Marks the coming management type change as caused by the flow, so
                // manageTypeChange resets packages without asking.
                getPageCache().put(NEEDCLEARPACKAGE, "1");

                ChangeData[] newSrctype = e.getChangeSet();
                DynamicObject newSrctypeObject = newSrctype[0].getDataEntity().getDynamicObject(KEY_SRCTYPE);
                // 如果新值为空,则清空是否需要资格预审和模板
                if (newSrctypeObject == null) {
                    getModel().setValue("isneedinvite", null);
                    getModel().setValue("template", null);
                    return;
                }

                // Copies the flow's invite flag as "1" or "0"; the audit notice in
                // afterDoOperation checks this field against "2".
                if (newSrctypeObject.getBoolean("isneedinvite")) {
                    getModel().setValue("isneedinvite", "1");
                } else {
                    getModel().setValue("isneedinvite", "0");
                }

                // 进行招标方式过滤方法
                SrcProjectUtil.getManageTypeComboByTenderType(getModel().getDataEntity(), getView());
                // Copies management type and the flow's source type into the header, then pushes
                // header values into components and applies default configuration before
                // rechecking submit visibility.
                setManageType(newSrctypeObject);
                setSourceSupplier(newSrctypeObject);
                PdsCarryValueFacade.carryValueToComponent(getView(), fieldKey, null); // 单据头传递值到组件采购主体信息
                PdsDefaultConfigUtil.setDefaultValue(getView()); // 设置组件默认值配置
                setVisibleSubmit();
                break;
            case KEY_SOURCETYPE:
                // Same flag as for srctype: the follow-on management type change needs no
                // confirmation.
                getPageCache().put(NEEDCLEARPACKAGE, "1");

                ChangeData[] newSourceType = e.getChangeSet();
                DynamicObject newSourceTypeObject = newSourceType[0].getDataEntity().getDynamicObject(KEY_SOURCETYPE);
                // 采购类型为空时隐藏计算按钮
                if (newSourceTypeObject == null) {
                    setVisibleCalculate(null);
                    return;
                }
                setVisibleCalculate(newSourceTypeObject.getString("number"));
                SrcProjectUtil.setDefaultOpenStatus(getModel(), newSourceTypeObject.getString("number"));

                // The win rule is cleared before the sourcing flow is emptied and resolved again
                // by the extension plugin, and before the new source type is pushed to the invite,
                // win rule and base info pages.
                setWinrule(projectView, winrulepageid);
                newSourceBringSrctype(newSourceTypeObject);
                setSourceTypeToInvite(newSourceTypeObject);
                setSourceTypeToWinrule(newSourceTypeObject, projectView, winrulepageid);
                setSourceTypeToBaseInfo(newSourceTypeObject, projectView, baseInfopageId);
                SrcProjectUtil.setSupplierVisible(newSourceTypeObject, getView());
                SrcProjectUtil.setBaseInfoVisible(newSourceTypeObject, getView());
                PdsDefaultConfigUtil.setDefaultValue(getView()); // 设置组件默认值配置
                break;
            case PURDECISION:
                setPurdecisionToInvite(inviteSupplierId, e);
                break;
            case "managetype":
                // 设置创建包件是否可用
                SrcPackageUtil.setCreatePackageVisible(getView());
                // 处理管理方式的值发生了变化
                manageTypeChange(e);
                break;
            case "currency":
            case "taxtype":
            case "decisiontype":
                PdsCarryValueFacade.carryValueToComponent(getView(), fieldKey, null); // 单据头传递值到组件采购主体信息
                // 更新完成复位模型DataChanged
                getModel().setDataChanged(false);
                break;
            case "supplier":
                // The supplier user belongs to the old supplier's business partner, so it is
                // cleared whenever the supplier changes.
                clearSupplierUser(projectView);
                break;
            case "biztype":
                SrcProjectUtil.resetSoureFlow(getView(), e);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the first change row only; the management type is a header field, so there is a single
     * row.
     */
    private void manageTypeChange(PropertyChangedArgs e) {
        Object oldValue = e.getChangeSet()[0].getOldValue();
        Object newValue = e.getChangeSet()[0].getNewValue();
        setManagetypeToSrcBiddoc();
        String needclearpackage = this.getPageCache().get(NEEDCLEARPACKAGE);
        // If the change came from a flow or source type change (flag present) or the new value is
        // empty, the flag is consumed and packages are reset at once.
        if (!(StringUtils.isEmpty(needclearpackage) && null != newValue)) {
            this.getPageCache().remove(NEEDCLEARPACKAGE);
        } else {
            // Example: a user switching from "2" to another type with no flag gets a Yes/No prompt
            // and the reset waits for confirmCallBack; a switch from any other value resets right
            // away.
            if ("2".equals(String.valueOf(oldValue))) {
                getView().showConfirm(ResManager.loadKDString("管理方式按标段切换时，引用标段的组件数据将被清除，请确认是否切换？",
                    "SrcProjectEdit_5", "scm-src-formplugin", new Object[0]), MessageBoxOptions.YesNo,
                    new ConfirmCallBackListener(MANAGETYPE_CALLID, this));
                return;
            }
        }

        // Updates component package data, deletes the project's packages, then reloads components
        // so they show the new structure.
        DynamicObject billObj = this.getModel().getDataEntity(true);
        SrcPackageUtil.updateCompPackageData(billObj);
        SrcPackageUtil.deletePackageData(billObj);

        getView().invokeOperation("reloadcomp");
    }

    /**
     * Writes the flow's management type and source type in init mode, then refreshes both controls
     * explicitly with updateView.
     */
    private void setManageType(DynamicObject obj) {
        IDataModel model = this.getModel();
        model.beginInit();
        model.setValue("managetype", obj.getString("managetype"));
        model.setValue(KEY_SOURCETYPE, obj.getLong(KEY_SOURCETYPE + ".id"));
        model.endInit();
        getView().updateView("managetype");
        getView().updateView(KEY_SOURCETYPE);
    }

    private void setSourceSupplier(DynamicObject obj) {
        this.getModel().setValue("issourcesupplier", obj.getBoolean("issourcesupplier"));
    }

    private void setManagetypeToSrcBiddoc() {
        // 寻源招标资料UI同步管理方式变换
        String key = "src_biddoc_src" + getView().getPageId();
        String srcBiddocPageId = (String)SrcAppCache.get(key, String.class, getView());
        IFormView srcBiddocView = getView().getView(srcBiddocPageId);
        if (srcBiddocView == null) {
            return;
        }
        IDataModel bidDocModel = srcBiddocView.getModel();
        // Skips when the bid document page is closed or its data is not loaded yet.
        if (null == bidDocModel || !srcBiddocView.getModel().isDataLoaded()) {
            return;
        }

        srcBiddocView.getModel().setValue("managetype", this.getModel().getValue("managetype"));
        // sendFormAction sends the child page's changes to the client; without it the bid document
        // would not show the new value.
        getView().sendFormAction(srcBiddocView);
    }

    private void setPurdecisionToInvite(String inviteSupplierId, PropertyChangedArgs e) {
        ChangeData[] newPurdecision = e.getChangeSet();
        // Here the invite page id comes from the page cache key "src_supplier_invite"; nothing is
        // sent if that page is not open.
        IFormView inviteSupplierPage = getView().getView(inviteSupplierId);
        if (inviteSupplierPage == null) {
            return;
        }
        inviteSupplierPage.getModel().setValue("purdecision", newPurdecision[0].getNewValue());
        getView().sendFormAction(inviteSupplierPage);
    }

    private void setSourceTypeToBaseInfo(DynamicObject newSourceTypeObject, IFormView projectView,
        String baseInfopageId) {
        // 寻源项目、寻源基本信息之间联动设值
        IFormView baseInfopage = projectView.getView(baseInfopageId);
        // Nothing is pushed when the base info page is not open in this session.
        if (baseInfopage == null) {
            return;
        }
        if (newSourceTypeObject != null) {
            baseInfopage.getModel().setValue(KEY_SOURCETYPE, newSourceTypeObject.get("id"));
        }
        // Sends the base info page's changes to the client so the new source type is shown.
        getView().sendFormAction(projectView.getView(baseInfopageId));
    }

    private void setSourceTypeToWinrule(DynamicObject newSourceTypeObject, IFormView projectView, String winrulepageid) {
        // 寻源项目、寻源成交规则之间联动设值
        IFormView winrulepage = projectView.getView(winrulepageid);
        if (winrulepage == null) {
            return;
        }
        if (newSourceTypeObject != null) {
            winrulepage.getModel().setValue(KEY_SOURCETYPE, newSourceTypeObject.get("id"));
        }
        getView().sendFormAction(projectView.getView(winrulepageid));
    }

    private void setWinrule(IFormView projectView, String winrulepageid) {
        IFormView winrulepage = projectView.getView(winrulepageid);
        if (winrulepage == null) {
            return;
        }
        // Clears the win rule on the win rule page, since a rule picked under the old source type
        // is dropped when the source type changes.
        winrulepage.getModel().setValue("winrule", null);
        getView().sendFormAction(projectView.getView(winrulepageid));
    }

    /**
     * 当新的采购类型变化，采购方式随之变化
     *
     * @param newSourceTypeObject
     */
    private void newSourceBringSrctype(DynamicObject newSourceTypeObject) {
        // Clears the sourcing flow, then runs the SrProjectSourceFlowHandler extension plugin with
        // this view to set the flow for the new source type.
        getModel().setValue(KEY_SRCTYPE, null);
        ExtPluginContext context = new ExtPluginContext();
        context.setView(getView());
        ExtPluginFactory.executeExtplugin(SrProjectSourceFlowHandler.class.getSimpleName(), context, false);

    }

    private void setSourceTypeToInvite(DynamicObject newSourceTypeObject) {
        // 寻源项目、寻源供应商邀请页签之间联动设值
        String invitePageId = (String)SrcAppCache.get("src_supplier_invite" + getView().getPageId(), String.class, getView());
        IFormView invitePage = getView().getView(invitePageId);
        if (null == newSourceTypeObject || null == invitePage) {
            return;
        }
        invitePage.getModel().setValue(KEY_SOURCETYPE, newSourceTypeObject);
        getView().sendFormAction(invitePage);
    }

    /**
     * 执行完操作之后触发
     *
     * @param evt
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        // Converts the project id up front; several cases below filter or open pages by it.
        long projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
        String opKey = ((AbstractOperate)evt.getSource()).getOperateKey();
        switch (opKey) {
            case "save":
                IPageCache cache = getPageCache();
                // Consumes the flag put before an implicit save, so only that one save hides its
                // message.
                if (StringUtils.isNotBlank(cache.get(NOT_SHOW_MESSAGE))) {
                    evt.getOperationResult().setShowMessage(false);
                    cache.remove(NOT_SHOW_MESSAGE);
                }
                // Creates member tasks after both save and submit.
                createMyTaskByMember();
                // When the purchase list is embedded as a component, its entries are updated from
                // the saved project, which shares its id.
                if (SrcPurListUtil.isContainPurlistComp(getView(), getModel())) {
                    DynamicObject purlistObj =
                        BusinessDataServiceHelper.loadSingle(getModel().getDataEntity().getPkValue(), "src_purlist");
                    SrcPurListUtil.updatePurListEntry(purlistObj);
                }

                // Refreshes the form so it shows the stored state after the save.
                getView().invokeOperation("refresh");
                break;
            case "submit":
                createMyTaskByMember();
                break;
            case "audit":
                // 轻采项目不需要通知
                if (isQuickPurchase()) {
                    return;
                }
                OperationResult result = evt.getOperationResult();
                // Reminds about invitations only when the audit succeeded, invites are enabled by
                // parameter and isneedinvite is not "2".
                if (null != result && result.isSuccess() && PdsParameterUtils.isInviteByParam(getModel())
                    && !"2".equals(getModel().getDataEntity().getString("isneedinvite"))) {
                    String message = ResManager.loadKDString("项目启动审核成功，请及时发送邀请函，否则供应商将无法投标。", "SrcProjectEdit_10",
                        "scm-src-formplugin", new Object[0]);
                    SrcNoticeSupUtil.notifySupplier(getView(), getModel().getDataEntity(), opKey, null, message);
                }
                break;
            //重置开标状态
            case "setopenstatus":
                // Resets the project's bid open status, then confirms with a success notification.
                SrcBidOpenFacade.setProjectOpenStatus(projectId);
                getView().showSuccessNotification(ResManager.loadKDString("重置开标状态成功。", "SrcProjectEdit_4", "scm-src-formplugin", new Object[0]));
                break;
            case "aptitude":
                //资格评审报告表
                OpenFormUtils.openBillPage(this.getView(), "src_aptitudeaudit", getModel().getDataEntity().getPkValue(), BillOperationStatus.EDIT,
                        ShowType.MainNewTabPage, null, null);
                break;
            // 计算完成后刷新页面
            case "calculate":
                getView().invokeOperation("refresh");
                break;
            case "querynotice":
                // 根据寻源项目查看公告
                QFilter projectFilter = new QFilter("srcbillid", "=", projectId);
                OpenFormUtils.openListPage(getView(), "sou_notice", ShowType.MainNewTabPage, null, projectFilter, null);
                break;
            case "extendparam":
                // 查看寻源扩展信息
                openExtendParam(evt, projectId);
                break;
            case "copycompdata":
                copyCompData(evt, getModel().getDataEntity());
                break;
            case "createpackage":
                SrcPackageUtil.createPackage(getView(), getModel().getDataEntity());
                break;
            default:
                break;
        }
    }

    /**
     * Builds the task context with this view, the project id and the src_project_man component
     * key, and hands it to the task facade.
     */
    private void createMyTaskByMember() {
        SrcMyTaskContext context = new SrcMyTaskContext();
        context.setCurrView(this.getView());
        context.setProjectId(PdsCommonUtils.object2Long(this.getView().getModel().getDataEntity().getPkValue()));
        context.setCompkey("src_project_man");
        SrcMyTaskFacade.createMyTaskByMember(context);
    }

    /**
     * 是否轻采项目
     * 
     * @return
     */
    private boolean isQuickPurchase() {
        // With no source class set, the project is not treated as quick purchase.
        DynamicObject sourceObj = this.getModel().getDataEntity().getDynamicObject("sourceclass");
        if (null == sourceObj) {
            return false;
        }
        if (Objects.equals(PdsFlowConfigEnum.QUICK_PUR.getCode(), sourceObj.getString("number"))) {
            return true;
        }
        return false;
    }

    private void openExtendParam(AfterDoOperationEventArgs evt, long projectId) {
        OperationResult result = evt.getOperationResult();
        // Opens the extension list only when the operation succeeded and the project has been
        // saved (id above 0), passing the project id as a parameter as well as the filter.
        if (null != result && result.isSuccess() && projectId > 0) {
            QFilter qfilter = new QFilter("project", "=", projectId);
            Map<String, Object> paramMap = new HashMap<>(1);
            paramMap.put("projectid", projectId);
            OpenFormUtils.openListPage(this.getView(), "src_extendparam", ShowType.MainNewTabPage, paramMap, qfilter,
                null);
        }
    }

    private void copyCompData(AfterDoOperationEventArgs evt, DynamicObject projectObj) {
        OperationResult result = evt.getOperationResult();
        long projectId = projectObj.getLong("id");
        if (null != result && result.isSuccess() && projectId > 0) {
            // A srctype id of 0 means no flow was chosen; the copy dialog needs both the flow and
            // the management type.
            if (projectObj.getLong("srctype.id") == 0) {
                getView().showTipNotification(ResManager.loadKDString("请先选择寻源流程，再进行复制。", "SrcProjectEdit_8",
                    "scm-src-formplugin", new Object[0]));
                return;
            }
            if (StringUtils.isBlank(projectObj.getString("managetype"))) {
                getView().showTipNotification(ResManager.loadKDString("请先选择管理方式，再进行复制。", "SrcProjectEdit_9",
                    "scm-src-formplugin", new Object[0]));
                return;
            }

            Map<String, Object> paramMap = new HashMap<>(2);
            paramMap.put("projectid", projectId);
            OpenFormUtils.openDynamicPage(this.getView(), "src_copycompdata", ShowType.Modal, paramMap, null);
        }
    }

    /**
     * Writes through the passed view's model, which is this form's own view in the only caller.
     */
    private void clearSupplierUser(IFormView projectView) {
        projectView.getModel().setValue("supplieruser", null);
    }

    /**
     * Page-cache key put before an implicit save and removed in afterDoOperation once that save
     * completes.
     */
    private static String NOT_SHOW_MESSAGE = "notShowMessage";
    /**
     * Callback id that ties the management type prompt in manageTypeChange to its handling in
     * confirmCallBack.
     */
    private static final String MANAGETYPE_CALLID = "managetype_callid";
    /**
     * Page-cache key put when srctype or sourcetype changes and consumed by the next management
     * type change, so that change resets packages without a prompt.
     */
    private static final String NEEDCLEARPACKAGE = "needclearpackage";

}

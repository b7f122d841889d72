/*
 * Backs the basic-information component of a sourcing bill, a child view embedded in a parent page
 * such as the sourcing project, and keeps its fields in step with that parent. Before binding, it
 * caches its page id in the parent and fills amounts, currency and purchase decision from the
 * parent's source, scene and org. It also limits the price-tendency options by source type and
 * defaults the negotiation scheme. After binding, it shows or hides the open-scheme and
 * negotiation-scheme fields from flow configuration parameters keyed by the parent's srctype.
 * Field changes are validated against the current time and related deadlines, and selected values
 * are written back to the parent model; most methods return early when no parent view exists.
 */
package kd.scm.src.formplugin.edit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.ParamUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.carryvalue.PdsCarryValueFacade;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsCompConfigUtil;
import kd.scm.pds.common.util.PdsFlowConfigUtils;
import kd.scm.pds.common.util.PdsMetadataUtil;
import kd.scm.pds.common.util.SrcCurrencyUtil;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcAppCache;
import kd.scm.src.common.util.SrcPurListUtil;

/**
 * 寻源项目基本信息
 */
public class SrcProjectInfomationEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // All four scheme pickers share this plugin as their F7 listener, so beforeF7Select tells
        // them apart by property name.
        BasedataEdit tecSchemeEdit = this.getView().getControl("tecscheme");
        tecSchemeEdit.addBeforeF7SelectListener(this);
        BasedataEdit bizSchemeEdit = this.getView().getControl("bizscheme");
        bizSchemeEdit.addBeforeF7SelectListener(this);
        BasedataEdit aptSchemeEdit = this.getView().getControl("aptscheme");
        aptSchemeEdit.addBeforeF7SelectListener(this);
        BasedataEdit negSchemeEdit = this.getView().getControl("negscheme");
        negSchemeEdit.addBeforeF7SelectListener(this);

    }

    @Override
    public void beforeF7Select(final BeforeF7SelectEvent evt) {
        IFormView parentView = this.getView().getParentView();
        if (null == parentView) {
            return;
        }
        // For the three open schemes, the filter key is built from the first three letters of the
        // field name: for example, tecscheme gives "tec" and the filter "src_openscheme_tec".
        // Those filters read the parent bill's data entity.
        String key = evt.getProperty().getName();
        switch (key) {
            case "aptscheme":
            case "tecscheme":
            case "bizscheme": {
                SchemeFilterUtils.setSchemeF7Filter(evt, parentView.getModel().getDataEntity(),
                        "src_openscheme_" + key.substring(0, 3), null);
                break;
            }
            case "negscheme": {
                // The negotiation scheme is filtered against this component's own data entity, not
                // the parent's. getNegSchemeParamMap supplies source type, srctype and scene
                // amounts so the choice can depend on them.
                SchemeFilterUtils.setSchemeF7Filter(evt, this.getModel().getDataEntity(),
                        "src_negscheme_filter", getNegSchemeParamMap());
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView parentView = getView().getParentView();
        // Everything below needs a parent of a supported bill type. Without one, the component
        // binds with no defaults filled in.
        if (parentView == null || !PdsCommonUtils.isValidBillType(parentView)) {
            return;
        }
        // The page id is stored in the parent's app cache under baseinfopageid, so code holding
        // only the parent can find this component's view.
        SrcAppCache.put("baseinfopageid", getView().getPageId(), parentView);
        setSurplusAmount();
        setCurrency();
        setPurdesion();
        // Source- and scene-driven defaults are reapplied only when the parent is a project whose
        // template has changed. In that case setDataBySource runs first and setDataByScene then
        // overwrites purdecision with the project's own value; decisionbillno keeps the value
        // taken from the source.
        if (PdsCompConfigUtil.parentIsProject(getView())
                && PdsCompConfigUtil.isTemplateChanged(getView())) {
            setDataBySource();
            List<String> defaultCompKeyList = new ArrayList<>(1);
            defaultCompKeyList.add(getView().getEntityId());
            // Carries the srctype-related values from the parent into this component only; the
            // list holds just this view's entity id.
            PdsCarryValueFacade.carryValueToComponent(getView().getParentView(), "srctype", defaultCompKeyList);
            setDataByScene();
            setAmount();
        }
        // Reads the parent's full data entity to list the component keys in its template. When the
        // open-configuration component src_bidopen_config is present, the two scoring flags are
        // hidden here.
        List<String> compKey = TemplateUtil.getCompKeyListByTplEntry(getView().getParentView().getModel().getDataEntity(true), false);
        if (compKey.contains("src_bidopen_config")) {
            FieldEdit ismanualscore = this.getView().getControl("ismanualscore");
            ismanualscore.setFieldKey(null);
            ismanualscore.setVisible("visible", false);
            FieldEdit isbizscore = this.getView().getControl("isbizscore");
            isbizscore.setFieldKey(null);
            isbizscore.setVisible("visible", false);
        }
        // managetype is always hidden in this component. verifyProjectValue checks the value on
        // the parent model instead.
        FieldEdit manageType = this.getView().getControl("managetype");
        manageType.setFieldKey(null);
        manageType.setVisible("visible", false);

        // Runs after the amounts and scene data are set, because setNegSchemeDefaultValue reads
        // sceneamount and scenetaxamount through getNegSchemeParamMap.
        setTendencyTypeCombo(getView());
        setNegSchemeDefaultValue();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        if (!PdsCommonUtils.isValidBillType(this.getView().getParentView())) {
            return;
        }
        setBidOpenSchemeVisible();
        setNegSchemeVisible();
        // Once the purchase list is submitted or audited, tax type and decision type are locked,
        // since changes to them are also pushed to the parent in propertyChanged.
        if (SrcPurListUtil.checkPurlistStatus(getModel(), BillStatusEnum.SUBMIT.getVal())
                || SrcPurListUtil.checkPurlistStatus(getModel(), BillStatusEnum.AUDIT.getVal())) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"taxtype", "decisiontype"});
        }
    }

    /**
     * 设置加价降价类型的可选项
     *
     * @param view 视图
     */
    private void setTendencyTypeCombo(IFormView view) {
        IFormView parentView = view.getParentView();
        if (Objects.isNull(parentView)) {
            return;
        }
        // Starts with all three tendency options and removes those the source type excludes. For
        // example, VIE keeps only "1" (price decrease) and "3" (either), electronic auction keeps
        // "2" and "3", confirm-price keeps only "3", and any other type keeps all three.
        Map<String, String> comboItemMap = new HashMap<>(3);
        comboItemMap.put("1", ResManager.loadKDString("只允许降价", "SrcProjectInfomationEdit_6", "scm-src-formplugin", new Object[0]));
        comboItemMap.put("2", ResManager.loadKDString("只允许加价", "SrcProjectInfomationEdit_7", "scm-src-formplugin", new Object[0]));
        comboItemMap.put("3", ResManager.loadKDString("允许加价或降价", "SrcProjectInfomationEdit_8", "scm-src-formplugin", new Object[0]));
        // Reads the source type number through a dotted path on the parent entity; a missing
        // source type yields a value that matches none of the branches, so all options stay.
        String sourceNumber = parentView.getModel().getDataEntity().getString("sourcetype" + ".number");
        if (Objects.equals(sourceNumber, SourceTypeEnums.VIE.getValue())) {
            comboItemMap.remove("2");
        } else if (Objects.equals(sourceNumber, SourceTypeEnums.ELECTRONIC_AUCTION.getValue())) {
            comboItemMap.remove("1");
        } else if (Objects.equals(sourceNumber, SourceTypeEnums.CONFIRM_PRICE.getValue())) {
            comboItemMap.remove("1");
            comboItemMap.remove("2");
        }
        ComboEdit tendencyComboEdit = view.getControl("tendency");
        tendencyComboEdit.setComboItems(PdsMetadataUtil.buildPropComboItems(comboItemMap));
    }

    /**
     * 设置币种
     */
    private void setCurrency() {

        IFormView parentView = this.getView().getParentView();
        if (!PdsCommonUtils.isValidBillType(parentView)) {
            return;
        }
        DynamicObject org = parentView.getModel().getDataEntity().getDynamicObject("org");
        if (Objects.isNull(org)) {
            return;
        }
        // The currency is defaulted only for a project parent, and only when no currency is set
        // yet, so a user's choice is never overwritten on rebinding. The default is the base
        // currency of the parent's org.
        if (parentView.getEntityId().equals("src_project")) {
            DynamicObject currencyObject = this.getModel().getDataEntity().getDynamicObject("currency");
            if (Objects.isNull(currencyObject)) {
                this.getModel().setValue("currency",
                        SrcCurrencyUtil.getBaseCurrIdByOrg(Long.valueOf(SrmCommonUtil.getPkValue(org))));
            }
        }
    }

    /**
     * 设置金额
     */
    private void setAmount() {
        IFormView parentView = this.getView().getParentView();
        // Unlike setSurplusAmount, this also copies the scene's untaxed and taxed amounts, which
        // feed the negotiation-scheme parameters. It is called only inside the template-changed
        // branch, where the parent is already known to be a project.
        if ("src_project".equals(parentView.getEntityId())) {
            DynamicObject source = parentView.getModel().getDataEntity().getDynamicObject("source");
            DynamicObject scene = parentView.getModel().getDataEntity().getDynamicObject("scene");
            if (source != null) {
                this.getModel().setValue("sourceamount", source.getBigDecimal("sumamount"));
                this.getModel().setValue("amount", source.getBigDecimal("sumtaxamount"));
            }
            if (scene != null) {
                this.getModel().setValue("sceneamount", scene.getBigDecimal("sceneamount"));
                this.getModel().setValue("scenetaxamount", scene.getBigDecimal("scenetaxamount"));
            }
        }
    }

    /**
     * 设置项目预算
     */
    private void setSurplusAmount() {
        IFormView parentview = this.getView().getParentView();
        if (parentview == null) {
            return;
        }
        // Runs on every bind for project and bid-publish parents. sumamount becomes sourceamount
        // and sumtaxamount becomes amount.
        if ("src_project".equals(parentview.getEntityId()) || "src_bidpublish".equals(parentview.getEntityId())) {
            DynamicObject sourceObj = parentview.getModel().getDataEntity().getDynamicObject("source");
            if (sourceObj == null) {
                return;
            }
            this.getModel().setValue("sourceamount", sourceObj.getBigDecimal("sumamount"));
            this.getModel().setValue("amount", sourceObj.getBigDecimal("sumtaxamount"));
        }
    }

    /**
     * 设置是否采购决策
     */
    private void setPurdesion() {
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        // Copies the parent project's purchase-decision flag on every bind. The template-changed
        // branch may later replace it with the source's or the project's value.
        if (parentView.getEntityId().equals("src_project")) {
            Boolean purdesion = parentView.getModel().getDataEntity().getBoolean("purdecision");
            this.getModel().setValue("purdecision", purdesion);
        }
    }

    /**
     * 根据来源单据设置采购决策和决策单号
     */
    private void setDataBySource() {

        IFormView projectview = getView().getParentView();
        IDataModel projectModel = projectview.getModel();
        DynamicObject source = projectModel.getDataEntity().getDynamicObject("source");
        if (null == source) {
            return;
        }
        // Takes both the decision flag and the decision bill number from the parent's source
        // document. Nothing is changed when the project has no source.
        this.getModel().setValue("purdecision", source.getString("purdecision"));
        this.getModel().setValue("decisionbillno", source.getString("decidenumber"));
    }

    /**
     * 根据需求场景设置采购决策和范围
     */
    private void setDataByScene() {
        IFormView projectview = getView().getParentView();
        IDataModel projectModel = projectview.getModel();

        DynamicObject newSceneObject = projectModel.getDataEntity().getDynamicObject("scene");
        // purdecision is set from the project even when no scene is chosen, so it always ends up
        // matching the parent after setDataBySource.
        this.getModel().setValue("purdecision", projectModel.getValue("purdecision"));
        if (newSceneObject != null) {
            // The scene's range is reloaded by id from src_demandscene rather than read from the
            // parent's reference. If no row matches, range is left unchanged.
            DynamicObjectCollection newScenecols = QueryServiceHelper.query("src_demandscene", "id,range",
                    new QFilter[]{new QFilter("id", "=",
                            Long.valueOf(Long.parseLong(newSceneObject.getPkValue().toString())))});
            if (newScenecols.size() > 0) {
                this.getModel().setValue("range", newScenecols.get(0).get("range"));
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        IDataModel model = this.getModel();
        String fieldKey = e.getProperty().getName();
        ChangeData[] newdata = e.getChangeSet();
        IFormView parentView = this.getView().getParentView();
        if (!PdsCommonUtils.isValidBillType(parentView)) {
            return;
        }
        Date stopbiddate = null;
        Date opendate = null;
        Date replyDate = null;
        switch (fieldKey) {
            case "stopbiddate": {
                // A new bid deadline is accepted only when the parent already has a management
                // type; otherwise a tip is shown and the value is neither validated nor sent to
                // the parent.
                if (!verifyProjectValue()) {
                    return;
                }
                opendate = (Date) model.getValue("opendate");
                replyDate = (Date) model.getValue("replydate");
                stopbiddate = (Date) newdata[0].getNewValue();
                stopBidDateBeforeOpenDate(stopbiddate, opendate, replyDate, fieldKey);
                // The value is re-read from the model after validation, because
                // stopBidDateBeforeOpenDate may have cleared it to null. In that case null, not
                // the entered date, is written to the parent.
                setParentFieldValue(fieldKey, model.getValue(fieldKey));
                break;
            }
            case "opendate": {
                stopbiddate = (Date) model.getValue("stopbiddate");
                // The open date is validated against the stored bid and reply deadlines but is not
                // written back to the parent.
                opendate = (Date) newdata[0].getNewValue();
                replyDate = (Date) model.getValue("replydate");

                stopBidDateBeforeOpenDate(stopbiddate, opendate, replyDate, fieldKey);
                break;
            }
            case "amount": {
                setAmountToProject();
                break;
            }
            case "currency": {
                setNegSchemeDefaultValue();
            }
            case "decisiontype":
            case "taxtype":
                setParentFieldValue(fieldKey, newdata[0].getNewValue());
                // Decision type and tax type are pushed to the parent page, then the negotiation
                // scheme is re-defaulted because its filter depends on the current values.
                setNegSchemeDefaultValue();
                break;
            case "opentype":
                // After updating scheme visibility for the new open type, control continues into
                // the isopencontrol case so the open schemes are re-defaulted as well.
                setBidOpenSchemeVisible();
            case "isopencontrol": {
                // Open-scheme defaults are reapplied only while the parent bill is still in saved
                // status, using filters evaluated against the parent's data.
                if (parentView.getModel().getDataEntity().getString("billstatus")
                        .equals(BillStatusEnum.SAVE.getVal())) {
                    SchemeFilterUtils.setSchemeDefaultValue(getView(), getView().getParentView().getModel()
                                    .getDataEntity(), "src_openscheme_tec", "tecscheme",
                            null);
                    SchemeFilterUtils.setSchemeDefaultValue(getView(), getView().getParentView().getModel()
                                    .getDataEntity(), "src_openscheme_biz", "bizscheme",
                            null);
                    SchemeFilterUtils.setSchemeDefaultValue(getView(), getView().getParentView().getModel()
                                    .getDataEntity(), "src_openscheme_apt", "aptscheme",
                            null);
                }
                break;
            }
            case "sceneamount":
            case "scenetaxamount": {
                // Scene amounts are parameters of the negotiation-scheme filter, so a change to
                // either one re-defaults the scheme.
                setNegSchemeDefaultValue();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 将字段值写回上个页面
     *
     * @param fieldName 字段名称
     * @param newValue  新值
     */
    private void setParentFieldValue(String fieldName, Object newValue) {
        IFormView parentView = getView().getParentView();
        // A field is written back only when the parent page has a control with the same key, so
        // fields unknown to the parent are skipped silently.
        Control control = parentView.getControl(fieldName);
        if (null == control) {
            return;
        }
        parentView.getModel().setValue(fieldName, newValue);
        // Sends the pending form actions to the parent page, so the changed value appears on the
        // client without a reload.
        getView().sendFormAction(getView().getView(parentView.getPageId()));
    }

    private boolean verifyProjectValue() {
        // 校验项目信息
        StringBuilder sb = new StringBuilder();
        IFormView parentView = this.getView().getParentView();
        //验证管理方式是否为空
        Object manageType = parentView.getModel().getValue("managetype");
        // The management type counts as missing when it is null or blank. Messages are collected
        // in a builder so further checks could add lines, and any message blocks the change.
        if (Objects.isNull(manageType) || StringUtils.isBlank(manageType)) {
            sb.append(ResManager.loadKDString("请先维护管理方式。\n", "SrcProjectInfomationEdit_16", "scm-src-formplugin", new Object[0]));
        }
        if (sb.length() > 0) {
            getView().showTipNotification(sb.toString());
            return false;
        }
        return true;
    }

    private void setAmountToProject() {
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        String entityId = parentView.getEntityId();
        // The amount is mirrored only into a project parent.
        if (!entityId.equals("src_project")) {
            return;
        }
        parentView.getModel().setValue("amount", this.getModel().getValue("amount"));
        // Clears the parent's changed flag after the mirrored write, so copying the amount alone
        // does not count as an unsaved edit on the project.
        parentView.getModel().setDataChanged(false);
        getView().sendFormAction(parentView);
    }

    private void stopBidDateBeforeOpenDate(Date stopbiddate, Date opendate, Date replyDate, String fieldKey) {

        StringBuilder message = new StringBuilder();
        Date currDate = TimeServiceHelper.now();
        // limitday sets a minimum bidding period in days. When it is absent or zero, the
        // short-period warning is skipped.
        Object paramObj = ParamUtil.getParamObj("0DUM2+6E41IA", "limitday");
        if (paramObj != null) {
            int paramInt = Integer.parseInt(paramObj.toString());
            if (paramInt != 0) {
                Calendar date = Calendar.getInstance();
                date.setTime(new Date());
                // Calendar field 5 is Calendar.DATE, so this adds limitday days to the present
                // moment. For example, with limitday 3, a deadline two days away triggers the
                // warning but is kept.
                date.add(5, paramInt);
                // The short-period warning applies only when the bid deadline itself was edited,
                // not when the open date changed.
                if (stopbiddate != null && stopbiddate.before(date.getTime()) && "stopbiddate".equals(fieldKey)) {
                    message.append(String.format(
                            ResManager.loadKDString("请注意，本项目投标时间＜%1$s天。", "SrcProjectInfomationEdit_11", "scm-src-formplugin",
                                    new Object[0]), paramInt));
                }
            }
        }
        // Without a reply deadline, the bid deadline must be strictly after now. With one, it must
        // be after both now and the reply deadline; for example, a reply deadline of 12:00 and a
        // bid deadline of 11:00 fails. A failing bid deadline is cleared in the model.
        if (replyDate == null) {
            if (stopbiddate != null && !stopbiddate.after(currDate)) {
                message.append(String.format(
                        ResManager.loadKDString("投标截止时间(%1$s)应大于当前时间(%2$s)。", "SrcProjectInfomationEdit_12", "scm-src-formplugin", new Object[0]),
                        sdf.format(stopbiddate), sdf.format(currDate)));
                getModel().setValue("stopbiddate", null);
            }
        } else if (stopbiddate != null && (!stopbiddate.after(currDate) || !stopbiddate.after(replyDate))) {
            message.append(String.format(
                    ResManager.loadKDString("投标截止时间(%1$s)应大于当前时间(%2$s)和报名截止时间(%3$s)。", "SrcProjectInfomationEdit_13", "scm-src-formplugin",
                            new Object[0]), sdf.format(stopbiddate), sdf.format(currDate), sdf.format(replyDate)));
            getModel().setValue("stopbiddate", null);
        }
        // An open date not later than now is cleared. An open date not later than the bid deadline
        // only adds a message and keeps both values.
        if (opendate != null && !opendate.after(currDate)) {
            message.append(String.format(ResManager.loadKDString("预计开标时间(%1$s)应大于当前时间(%2$s)。", "SrcProjectInfomationEdit_14", "scm-src-formplugin", new Object[0]),
                    sdf.format(opendate), sdf.format(currDate)));
            getModel().setValue("opendate", null);
        }
        if (stopbiddate != null && opendate != null
                && !opendate.after(stopbiddate)) {
            message.append(String.format(ResManager.loadKDString("预计开标时间(%1$s)应大于 投标截止时间(%2$s)。", "SrcProjectInfomationEdit_15", "scm-src-formplugin",
                            new Object[0]), sdf.format(opendate),
                    sdf.format(stopbiddate)));
        }
        // All failed checks are joined into one message, so a single edit can report several
        // problems at once.
        if (message != null && message.toString().trim().length() > 0) {
            this.getView().showMessage(message.toString());
        }
    }

    /**
     * 根据启用开标管理控制，设置开标方案维护控件的可见性
     */
    private void setBidOpenSchemeVisible() {
        // 获取是否启用开标管理控制
        boolean isOpenControl = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById(
                "pds_flowconfig", getSourceFlowId(), "isbidopencontrol", false,
                SrmCommonUtil.getPkValue(this.getBillObj(false))));
        // The publish and open-control flags are refreshed from the flow configuration only while
        // the parent bill is in saved status. Saved flags on later bills are left unchanged.
        if (isSaveStatus()) {
            // 是否手动发布竞价公告
            boolean isManualPublishVie = ExtParameterUtils.convertToBoolen(
                    ExtParameterUtils.getExtParameterValueById("pds_flowconfig",
                            getSourceFlowId(), "isManualPublishVie", false,
                            SrmCommonUtil.getPkValue(this.getBillObj(false))));
            this.getModel().setValue("isviepublish", isManualPublishVie);
            boolean isManualPublishBid = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById(
                    "pds_flowconfig", getSourceFlowId(), "isManualPublishBid", false,
                    SrmCommonUtil.getPkValue(this.getBillObj(false))));
            this.getModel().setValue("isbidpublish", isManualPublishBid);
            // 是否启用开标管理控制
            this.getModel().setValue("isopencontrol", isOpenControl);
        }

        // With open control off, all three open-scheme pickers are hidden and the method stops
        // before any caption or value changes.
        if (!isOpenControl) {
            this.getView().setVisible(false, new String[]{"tecscheme", "bizscheme", "aptscheme"});
            return;
        }

        // 父页面实体标识
        String pentittyKey = this.getView().getParentView().getEntityId();
        // 若父页面不为 tnd_apply 且流程中存在资格审查节点
        if (!pentittyKey.equals("tnd_apply")
                && PdsFlowConfigUtils.existsSpecificNode(this.getBillObj(true), PdsBizNodeEnums.APTITUDEAUDIT.getValue())) {
            this.getView().setVisible(true, new String[]{"aptscheme"});
        } else {
            this.getView().setVisible(false, new String[]{"aptscheme"});
            if (isSaveStatus()) {
                this.getModel().setValue("aptscheme", null);
            }
        }
        LocaleString tecschemeTitle = null;
        // Open type "2" opens technical and business bids separately, so the business scheme is
        // shown and the technical picker gets a technical-bid caption. Any other type uses one
        // general scheme and hides, and clears while saving, the business scheme.
        if (this.getModel().getDataEntity().getString("opentype").equals("2")) {
            tecschemeTitle = new LocaleString(
                    ResManager.loadKDString("开技术标管控方案。", "SrcProjectInfomationEdit_9", "scm-src-formplugin", new Object[0]));
            this.getView().setVisible(true, new String[]{"bizscheme"});
        } else {
            tecschemeTitle = new LocaleString(
                    ResManager.loadKDString("开标管控方案", "SrcProjectInfomationEdit_10", "scm-src-formplugin", new Object[0]));

            this.getView().setVisible(false, new String[]{"bizscheme"});
            if (isSaveStatus()) {
                this.getModel().setValue("bizscheme", null);
            }
        }

        BasedataEdit tecscheme = this.getView().getControl("tecscheme");
        tecscheme.setCaption(tecschemeTitle);
    }

    private void setNegSchemeVisible() {
        //是否启用谈判管控
        boolean isNeedNegotiateControl = ExtParameterUtils.convertToBoolen(
                ExtParameterUtils.getExtParameterValueById("pds_flowconfig",
                        getSourceFlowId(), "isNeedNegotiateControl", false,
                        SrmCommonUtil.getPkValue(this.getBillObj(false))));
        // The negotiation scheme is shown and made required together, or hidden and made optional
        // together, so a hidden field is never mandatory.
        if (isNeedNegotiateControl) {
            this.getView().setVisible(true, new String[]{"negscheme"});
            PdsCommonUtils.setFieldMastInput(this.getView(), "negscheme", true);
        } else {
            this.getView().setVisible(false, new String[]{"negscheme"});
            PdsCommonUtils.setFieldMastInput(this.getView(), "negscheme", false);
        }
    }

    public void setNegSchemeDefaultValue() {
        IFormView parentView = this.getView().getParentView();
        if (null == parentView) {
            return;
        }
        // The scheme is defaulted only while the parent is in saved status and negotiation control
        // is enabled for the flow. Callers from bind and property-change events rely on this to
        // avoid changing later bills.
        if (isSaveStatus()) {
            //是否启用谈判管控
            boolean isNeedNegotiateControl = ExtParameterUtils.convertToBoolen(
                    ExtParameterUtils.getExtParameterValueById("pds_flowconfig",
                            getSourceFlowId(), "isNeedNegotiateControl", false,
                            SrmCommonUtil.getPkValue(this.getBillObj(false))));
            if (isNeedNegotiateControl) {
                SchemeFilterUtils.setSchemeDefaultValue(getView(), this.getView().getModel().getDataEntity(),
                        "src_negscheme_filter", "negscheme", getNegSchemeParamMap());
            }
        }
    }

    /**
     * 获取谈判方案的参数map
     *
     * @return map
     */
    public Map<String, Object> getNegSchemeParamMap() {
        Map<String, Object> paramMap = new HashMap<>(8);
        // Dereferences the parent view without a check, so callers must ensure one exists;
        // beforeF7Select and setNegSchemeDefaultValue both do. ismustinput is always true.
        paramMap.put("sourcetype", this.getView().getParentView().getModel().getDataEntity().getLong("sourcetype.id"));
        paramMap.put("srctype", this.getView().getParentView().getModel().getDataEntity().getLong("srctype.id"));
        paramMap.put("amount", this.getModel().getValue("sceneamount"));
        paramMap.put("taxamount", this.getModel().getValue("scenetaxamount"));
        paramMap.put("ismustinput", true);
        return paramMap;
    }

    private boolean isSaveStatus() {
        IFormView parentView = this.getView().getParentView();
        if (null == parentView) {
            return false;
        }
        DynamicObject billObj = parentView.getModel().getDataEntity();
        // Compares the parent's billstatus with the saved value. It returns false when there is no
        // parent, so every save-only default is skipped.
        return billObj.getString("billstatus")
                .equals(BillStatusEnum.SAVE.getVal());
    }

    private long getSourceFlowId() {
        IFormView parentView = this.getView().getParentView();
        if (null == parentView) {
            return 0;
        }
        DynamicObject billObj = parentView.getModel().getDataEntity();
        // The parent's srctype primary key serves as the record id for all pds_flowconfig
        // extension-parameter lookups. It is 0 when there is no parent.
        return SrmCommonUtil.getPkValue(billObj.getDynamicObject("srctype"));
    }

    private DynamicObject getBillObj(boolean isAll) {
        IFormView parentView = this.getView().getParentView();
        if (null == parentView) {
            return null;
        }
        // isAll true fetches the parent entity through getDataEntity(true), which the flow-node
        // check uses; false returns the plain getDataEntity(). Both return null without a parent.
        if (isAll) {
            return parentView.getModel().getDataEntity(true);
        } else {
            return parentView.getModel().getDataEntity();
        }
    }

    /**
     * One formatter per plugin instance renders every date in the validation messages as
     * year-month-day hour:minute:second.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}

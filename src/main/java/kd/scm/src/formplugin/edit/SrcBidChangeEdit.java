/*
 * Drives a sourcing change bill whose source is picked by changesource: "1" uses apply, "2" uses
 * demand, and any other value, including an empty one (read as "3"), uses project. beforeBindData
 * fills purchase department and group from the current user, then initParam fills the source,
 * organisation and supplier fields from the parent page's custom parameters, then takes a template
 * passed by the caller. afterBindData copies biztype and currentnode from the source bill, shows
 * and requires only the chosen source field, and locks fields set by the parent. The template
 * selector is filtered by business node, change source and extension schemes, and changing a
 * source or changesource clears the fields that depend on it. Successful submit builds a combined
 * PDF attachment, and successful audit refreshes this page and its parent.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsReportUtils;
import kd.scm.pds.common.util.SrcGetDataByUserUtil;
import kd.scm.src.common.util.SrcBidChangeUtil;
import kd.scm.src.formplugin.bidchange.SrcBidChangePlugin;

/**
 * Description: 采购变更表单插件
 **/
public class SrcBidChangeEdit extends SrcBidChangePlugin implements BeforeF7SelectListener {

    /**
     * Hooks this plugin into the template selector; forms without a template control are left
     * alone.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit template = (BasedataEdit) this.getControl("template");
        if (Objects.nonNull(template)) {
            template.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        final IDataModel model = this.getModel();
        final DynamicObject obj = model.getDataEntity();

        // 需要根据变更来源显示或隐藏以下字段
        final String changeSource = PdsCommonUtils.object2String(model.getValue("changesource"), "3");

        // 根据源单设置相应数据
        final DynamicObject changeObj = SrcBidChangeUtil.getBidChangeObject(model);
        // changeObj is the selected source bill; when none is selected, no values are copied, but
        // visibility and locking below still run.
        if (Objects.nonNull(changeObj)) {
            Object bizType = obj.get("biztype");
            // biztype is copied only while the bill has none, so a value already on the bill is
            // never overwritten.
            if (Objects.isNull(bizType)) {
                bizType = changeObj.get("biztype");
                if (null != bizType) {
                    // Stores the primary key of the source's biztype, or null when the source has
                    // none.
                    model.setValue("biztype", Optional.ofNullable(changeObj.getDynamicObject("biztype"))
                            .map(DataEntityBase::getPkValue).orElse(null));
                }
            }

            // currentnode is filled only when empty: source "1" gets the business node numbered
            // SRCAPPLY, "2" gets DEMAND, and any other source copies the source bill's own
            // currentnode key.
            Object currentNode = obj.get("currentnode");
            if (Objects.isNull(currentNode)) {
                if ("1".equals(changeSource)) {
                    model.setValue("currentnode", PdsCommonUtils.getBasedataIdByNumber("pds_biznode", PdsBizNodeEnums.SRCAPPLY.getValue()));
                } else if ("2".equals(changeSource)) {
                    model.setValue("currentnode", PdsCommonUtils.getBasedataIdByNumber("pds_biznode", PdsBizNodeEnums.DEMAND.getValue()));
                } else {
                    model.setValue("currentnode", Optional.ofNullable(changeObj.getDynamicObject("currentnode"))
                            .map(DataEntityBase::getPkValue).orElse(null));
                }
            }
        }
        // 设置变更来源对应的字段是否显示
        setChangeSourceVisible(changeSource);
        // 锁定前置单据
        lockPreviousBill();

        // Clears the changed flag so the values set during binding do not mark the bill as
        // modified by the user.
        model.setDataChanged(false);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        super.beforeF7Select(evt);
        final String key = evt.getProperty().getName();
        final ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter().getShowParameter();

        // Stays null for keys that need no filter; only the template branch builds and applies
        // one.
        QFilter qfilters = null;
        switch (key) {
            case "template":
                // Which templates are offered depends on the entity this form shows.
                switch (this.getView().getEntityId()) {
                    // Batch decision forms list only templates of the BATCHDECISION node.
                    case "src_batchdecision":
                        qfilters = new QFilter("biznode.number", "=", PdsBizNodeEnums.BATCHDECISION.getValue());
                        break;
                    // On the change bill the node follows the change source; project-sourced
                    // changes also keep only templates with issupplier "0".
                    case "src_bidchange":
                        String changeSource = PdsCommonUtils.object2String(this.getModel().getValue("changesource"), "3");
                        if (changeSource.equals("1")) {
                            qfilters = new QFilter("biznode.number", "=", PdsBizNodeEnums.SRCAPPLY.getValue());
                        } else if (changeSource.equals("2")) {
                            qfilters = new QFilter("biznode.number", "=", PdsBizNodeEnums.DEMAND.getValue());
                        } else {
                            qfilters = new QFilter("biznode.number", "=", PdsBizNodeEnums.BIDCHANGE.getValue());
                            qfilters.and("issupplier", "=", "0");
                        }
                        break;
                    // Any other entity gets BIDCHANGE templates with issupplier "1", minus SYS076
                    // when the project's managetype is "3" and minus SYS075 when its source type
                    // is VIE or ELECTRONIC_AUCTION.
                    default:
                        qfilters = new QFilter("biznode.number", "=", PdsBizNodeEnums.BIDCHANGE.getValue());
                        qfilters.and("issupplier", "=", "1");
                        String manageType = this.getModel().getDataEntity().getString("project.managetype");
                        if ("3".equals(manageType)) {
                            qfilters.and("number", "!=", "SYS076");
                        }
                        String sourceType = this.getModel().getDataEntity().getString("project.sourcetype.number");
                        if (SourceTypeEnums.VIE.getValue().equals(sourceType) || SourceTypeEnums.ELECTRONIC_AUCTION.getValue().equals(sourceType)) {
                            qfilters.and("number", "!=", "SYS075");
                        }
                        break;
                }

                // 扩展过滤条件
                QFilter extFilter = getExtQFilter();
                // getExtQFilter returns null for non-project sources or when no scheme matches,
                // and the node filter then stands alone.
                if (null != extFilter) {
                    qfilters.and(extFilter);
                }
                showParameter.getListFilterParameter().setFilter(qfilters);
                break;
            // Opening a selector for any source field clears the template, since the template list
            // depends on the source.
            case "apply":
            case "demand":
            case "project":
                this.getModel().setValue("template", null);
                break;
            default:
                break;
        }
    }

    /**
     * Builds an id-in filter from the template ids that the "pds_bidchangetpl_filter" scheme
     * yields for this bill and its project; returns null when the source is not a project.
     */
    public QFilter getExtQFilter() {
        // 仅变更来源为采购项目时应用扩展过滤
        String changeSource = PdsCommonUtils.object2String(this.getModel().getValue("changesource"), "3");
        if (!"3".equals(changeSource)) {
            return null;
        }
        ExtFilterContext context = new ExtFilterContext();
        context.setBillObj(this.getModel().getDataEntity(true));
        context.setProjectObj(this.getModel().getDataEntity().getDynamicObject("project"));
        context.setNumber("pds_bidchangetpl_filter");
        List<Long> ids = SchemeFilterUtils.getAllSchemeIds(context);
        // A null or empty id list yields null instead of an empty in-list, so the caller's node
        // filter is not narrowed to nothing.
        if (null != ids && ids.size() > 0) {
            return new QFilter("id", "in", ids);
        }
        return null;
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    /**
     * Returns at once when apply, demand or project is already filled, so reopening an existing
     * bill keeps its source and only fresh bills take the parent's parameters.
     */
    public void initParam() {
        if (null != getModel().getValue("apply") || null != getModel().getValue("demand") || null != getModel().getValue("project")) {
            return;
        }
        // 根据父页面的参数设置相关字段值
        Map<String, Object> paraMap = this.getView().getFormShowParameter().getCustomParams();
        Object changeObjId;
        // The parent passes the source bill id under "project" for every source kind; entityname
        // decides which field gets it and which changesource is set. For example, entityname
        // "src_demand" with id 42 sets changesource "2", demand 42, and disables demand and
        // changesource.
        if (null != (changeObjId = paraMap.get("project"))) {
            String entityName = (String) paraMap.get("entityname");
            if ("src_apply".equals(entityName)) {
                this.getModel().setValue("changesource", "1");
                this.getModel().setValue("apply", changeObjId);
                this.getView().setEnable(false, "apply", "changesource");
            } else if ("src_demand".equals(entityName)) {
                this.getModel().setValue("changesource", "2");
                this.getModel().setValue("demand", changeObjId);
                this.getView().setEnable(false, "demand", "changesource");
            } else {
                this.getModel().setValue("changesource", "3");
                this.getModel().setValue("project", changeObjId);
                this.getView().setEnable(false, "project", "changesource");
            }
            // 采购组织
            Object orgId;
            // Without an "org" parameter, the organisation is looked up in src_projectf7 under the
            // same id; that id must be numeric for Long.parseLong.
            if (Objects.nonNull(orgId = paraMap.get("org"))) {
                this.getModel().setValue("org", orgId);
            } else {
                DynamicObject project = QueryServiceHelper.queryOne("src_projectf7", "id,org.id", new QFilter[]{new QFilter("id", "=", Long.parseLong(changeObjId.toString()))});
                if (null != project) {
                    this.getModel().setValue("org", project.getLong("org.id"));
                }
            }
            // Once the parent fixes the source, changesource is hidden as well as disabled.
            this.getView().setVisible(false, "changesource");
        }
        // 供应商审批流程需要设置单据供应商，供应商类型，供应商用户
        Object tenderId = this.getView().getFormShowParameter().getCustomParam("tenderid");
        // A tenderid parameter loads that bill as the entity named by the "entityname" parameter
        // and copies its supplier, supplier type and supplier user onto this bill.
        if (null != tenderId) {
            DynamicObject billObj = BusinessDataServiceHelper.loadSingle(PdsCommonUtils.object2Long(tenderId), this.getView().getFormShowParameter().getCustomParam("entityname").toString());
            if (null != billObj) {
                this.getModel().setValue("supplier", billObj.get("supplier"));
                this.getModel().setValue("suppliertype", billObj.get("suppliertype"));
                this.getModel().setValue("supplieruser", billObj.get("supplieruser"));
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 采购部门
        long userId = RequestContext.get().getCurrUserId();
        // Takes the first purchase department the user has for src_bidchange, or null when the
        // list is empty; purchase group below follows the same rule.
        List<String> purdeptIds = SrcGetDataByUserUtil.getPurdeptSetByUserIdAndBillType(userId, "src_bidchange");
        this.getModel().setValue("purdept", purdeptIds.size() == 0 ? null : purdeptIds.get(0));
        // 采购组
        List<String> purGroupIds = SrcGetDataByUserUtil.getPurGroupSetByUserIdAndBillType(userId, "src_bidchange");
        this.getModel().setValue("purgroup", purGroupIds.size() == 0 ? null : purGroupIds.get(0));

        // Runs after the department and group defaults, so the source values from the parent are
        // applied last.
        initParam();

        // A template passed by the caller is applied only when the bill has none yet. This happens
        // after initParam.
        if (null == this.getModel().getValue("template")) {
            Object templateId;
            if (null != (templateId = this.getView().getFormShowParameter().getCustomParam("template"))) {
                this.getModel().setValue("template", templateId);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        final String fieldKey = e.getProperty().getName();
        // Each case reacts to one field so that dependent fields never hold values chosen for an
        // old source.
        switch (fieldKey) {
            // A new template invalidates the key-change remark written for the old one.
            case "template":
                // 模板变化时清空关键变更
                this.getModel().setValue("remark", null);
                break;
            case "project":
            case "apply":
            case "demand":
                // On batch decision forms a new source selects a default template via the
                // "pds_tplconfig_filter" scheme, passing the BATCHDECISION node and, when a
                // project is set, its source type key; other forms just clear the template.
                if ("src_batchdecision".equals(this.getView().getEntityId())) {
                    DynamicObject projectObj = this.getModel().getDataEntity().getDynamicObject("project");
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("biznodenumber", PdsBizNodeEnums.BATCHDECISION.getValue());
                    // 批量决策类单据表头不一定有寻源类型字段，可能为空
                    if (null != projectObj) {
                        paramMap.put("sourcetype", SrmCommonUtil.getPkValue(projectObj.getDynamicObject("sourcetype")));
                    }
                    SchemeFilterUtils.setSchemeDefaultValue(this.getView(), projectObj, "pds_tplconfig_filter", "template", paramMap);
                    break;
                } else {
                    // 源单变化时清空模板
                    this.getModel().setValue("template", null);
                    break;
                }
            // Switching the change source empties all three source fields and the template, then
            // shows the field that matches the new value from the first change set entry.
            case "changesource":
                // 清空应用
                this.getModel().setValue("apply", null);
                // 清空需求
                this.getModel().setValue("demand", null);
                // 清空项目
                this.getModel().setValue("project", null);
                // 清空默认模板
                this.getModel().setValue("template", null);
                // 设置字段可见性
                setChangeSourceVisible(e.getChangeSet()[0].getNewValue());
                break;
            default:
                break;
        }
    }

    /**
     * Makes exactly one of apply, demand and project visible and required; bidname is visible only
     * with a project source.
     */
    private void setChangeSourceVisible(Object changeSourceObj) {
        final String changeSource = PdsCommonUtils.object2String(changeSourceObj, "3");
        // 应用
        final BasedataEdit applyEdit = (BasedataEdit) this.getView().getControl("apply");
        // 需求
        final BasedataEdit demandEdit = (BasedataEdit) this.getView().getControl("demand");
        // 项目
        final BasedataEdit projectEdit = (BasedataEdit) this.getView().getControl("project");
        // Case "3" falls through to default, so any unknown value is treated as a project source.
        switch (changeSource) {
            case "1":
                this.getView().setVisible(true, "apply");
                this.getView().setVisible(false, "demand", "project", "bidname");
                applyEdit.setMustInput(true);
                demandEdit.setMustInput(false);
                projectEdit.setMustInput(false);
                break;
            case "2":
                this.getView().setVisible(true, "demand");
                demandEdit.setMustInput(true);
                this.getView().setVisible(false, "apply", "project", "bidname");
                applyEdit.setMustInput(false);
                projectEdit.setMustInput(false);
                break;
            case "3":
                // 采购项目
            default:
                this.getView().setVisible(true, "project", "bidname");
                projectEdit.setMustInput(true);
                this.getView().setVisible(false, "apply", "demand");
                applyEdit.setMustInput(false);
                demandEdit.setMustInput(false);
                break;
        }
    }

    /**
     * Repeats initParam's disabling and hiding on every bind, because initParam returns early once
     * a source is filled and would otherwise leave these fields editable on reopen.
     */
    private void lockPreviousBill() {
        // 根据父页面的参数设置相关字段值
        Map<String, Object> paraMap = this.getView().getFormShowParameter().getCustomParams();
        Object changeObjId;
        if (null != (changeObjId = paraMap.get("project"))) {
            String entityName = (String) paraMap.get("entityname");
            if ("src_apply".equals(entityName)) {
                this.getView().setEnable(false, "apply", "changesource");
            } else if ("src_demand".equals(entityName)) {
                this.getView().setEnable(false, "demand", "changesource");
            } else {
                this.getView().setEnable(false, "project", "changesource");
            }
            this.getView().setVisible(false, "changesource");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        // createpdf opens the PDF creation step before the operation proceeds; other operations
        // pass through.
        final FormOperate formOperate = (FormOperate) e.getSource();
        String key = formOperate.getOperateKey();
        switch (key) {
            case "createpdf":
                PdsReportUtils.openCreatePdf(this.getView(), false, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        final OperationResult result = evt.getOperationResult();
        final String key = ((AbstractOperate) evt.getSource()).getOperateKey();
        switch (key) {
            // Only a successful submit builds the combined change attachment into attachmentpanel,
            // tagged with the SrcBidChangeCreateCompPdfAttach class name.
            case "submit":
                if (null != result && result.isSuccess()) {
                    // 生成变更综合附件
                    PdsReportUtils.createCompPdfAttach(this.getView(), "attachmentpanel", SrcBidChangeCreateCompPdfAttach.class.getSimpleName());
                }
                break;
            // After a successful audit this page reloads first, then the parent page is refreshed.
            case "audit":
                if (null != result && result.isSuccess()) {
                    //审批通过后通知父页面刷新
                    this.getView().invokeOperation("refresh");
                    PdsCommonUtils.refreshParentView(this.getView());
                }
                break;
            default:
                break;
        }
    }

}

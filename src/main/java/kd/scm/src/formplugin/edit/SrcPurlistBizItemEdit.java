/*
 * Maintains business and technical item rows for a project or purchase list. Before binding it
 * sets a default business scheme, then hides or disables editing by app, user type,
 * purchasing-agent flag and project bid-open status. Choosing a scheme (its lookup filtered by
 * project) rebuilds all entry rows from the scheme's rows. Choosing an item copies its texts into
 * that row. The entry key comes from getEntryEntityId, which is itementity for src_purlist_item
 * and entryentity otherwise. Clicks on demand or reply and closed callbacks are handed to
 * MultiTypeEditUtils.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.MultiTypeEditUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.calc.analy.SrcAnalyFacade;
import kd.scm.src.formplugin.compext.SrcBitItemCopyHistory;

public class SrcPurlistBizItemEdit extends AbstractBillPlugIn  implements BeforeF7SelectListener{

    @Override
    public void beforeBindData(EventObject evt) {
        // 设置默认商务方案
        this.setDefaultScheme();

        // 根据项目状态设置业务条标参数 是否可编辑
        this.setBizItemEnable();
    }

    /**
     * A default is set only while bizscheme is empty and the parent is a project or purchase list,
     * so an existing choice is never overwritten.
     */
    public void setDefaultScheme() {
        final IFormView parentView = this.getView().getParentView();
        if (null == parentView) {
            return;
        }
        // 项目或采购清单的商务方案为空时设置默认值
        if (null == this.getModel().getValue("bizscheme")
                && ("src_project".equals(parentView.getEntityId()) || "src_purlist".equals(parentView.getEntityId()))) {
            DynamicObject projectObj = this.getModel().getDataEntity().getDynamicObject("projectf7");
            SchemeFilterUtils.setSchemeDefaultValue(this.getView(), projectObj, "src_bizscheme_filter", "bizscheme", null);
        }
    }

    public void setBizItemEnable() {
        IFormView parentView = this.getView().getParentView();

        // Reads openstatus through the projectf7 path; a missing value becomes "1".
        String openStatus = PdsCommonUtils.object2String(this.getModel().getDataEntity().get("projectf7.openstatus"), "1");
        boolean isPurAgent = false;
        // The purchasing-agent flag comes from the grandparent view's custom parameters and is
        // read only when both ancestors exist.
        if(null != parentView && null != parentView.getParentView()){
            isPurAgent = PdsCommonUtils.object2Boolean(PdsCommonUtils.getCustomParamValue(parentView.getParentView(), "ispuragent"));
        }

        // Any one of three cases makes the form read-only: a tender app for this user type, the
        // wftask app, or the purchasing-agent flag. The listed buttons, including itemanalyse, are
        // hidden, and the fields are disabled on all rows (row index -1).
        if ((PdsCommonUtils.isTnd(this.getView().getFormShowParameter().getAppId(), RequestContext.get().getUserType()))
                || "wftask".equals(this.getView().getFormShowParameter().getAppId()) || isPurAgent) {
            this.getView().setVisible(false, "bizscheme", "newentry1", "deleteentry1", "moveentryup", "moveentrydown", "addentry", "deleteentry",
                    "itemanalyse");
            this.getView().setEnable(false, -1, "itemtype", "bizitem", "request", "demand", "remark", "purlistentry_fj");
        } else {
            // 如果项目状态是未开标，商务技术全部参数可编辑，允许增删行；如果已经过了项目开标阶段，商务技术参数全部不可编辑，不允许增删行
            if (!BidOpenStatusEnums.NOOPEN.getValue().equals(openStatus)) {
                // After bid opening, editing buttons and copyhistory are hidden and fields are
                // disabled, but the analysis button is shown.
                this.getView().setVisible(false, "bizscheme", "newentry1", "deleteentry1", "moveentryup", "moveentrydown", "addentry",
                        "deleteentry", "copyhistory");
                this.getView().setEnable(false, -1, "bizitem", "itemtype", "request", "demand", "remark", "purlistentry_fj");
                this.getView().setVisible(true, "itemanalyse");
            } else {
                // Before bid opening everything stays editable and only the analysis button is
                // hidden.
                this.getView().setVisible(false, "itemanalyse");
            }
        }

        // This runs last, so for a negotiate-bill parent it overrides any earlier copyhistory
        // visibility. The button shows only when negotiatetype is "2" and billstatus is "A".
        if (null != parentView && "src_negotiatebill".equals(parentView.getEntityId())) {
            if (Objects.equals("2", parentView.getModel().getDataEntity().getString("negotiatetype"))
                    && Objects.equals("A", parentView.getModel().getDataEntity().getString("billstatus"))) {
                this.getView().setVisible(true, "copyhistory");
            } else {
                this.getView().setVisible(false, "copyhistory");
            }

        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        switch (opKey) {
            case "copyhistory":
                // The extension plugin keyed by SrcBitItemCopyHistory's simple name gets this view
                // and the parent's project object.
                ExtPluginContext context = new ExtPluginContext();
                context.setView(getView());
                context.setProjectObj(getView().getParentView().getModel().getDataEntity()
                        .getDynamicObject("project"));
                ExtPluginFactory.executeExtplugin(SrcBitItemCopyHistory.class.getSimpleName(), context, true);
                break;
            // 已有商务技术参数分析
            case "itemanalyse":
                // The three reply conditions drop rows whose reply is empty, a single space or
                // null.
                long projectId = this.getModel().getDataEntity().getLong("projectf7.id");
                QFilter projectFilter = new QFilter("project", "=", projectId);
                projectFilter.and("reply", "!=", "");
                projectFilter.and("reply", "!=", " ");
                projectFilter.and("reply", "is not null", null);
                // 调用通用多级下钻分析方法
                if ("src_purlist_item".equals(this.getView().getEntityId())) {
                    // An src_purlist_item form opens the src_bizitemf7 list; any other form opens
                    // src_purlistbizitemf7. Both open in a new main tab.
                    OpenFormUtils.openListPage(this.getView(), "src_bizitemf7", ShowType.MainNewTabPage,
                            SrcAnalyFacade.getFormShowPara(projectId), projectFilter, null);
                } else {
                    OpenFormUtils.openListPage(this.getView(), "src_purlistbizitemf7", ShowType.MainNewTabPage,
                            SrcAnalyFacade.getFormShowPara(projectId), projectFilter, null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeF7Select(final BeforeF7SelectEvent evt) {
        String objectName = evt.getProperty().getName();
        DynamicObject projectObj = null;
        switch (objectName) {
            case "bizscheme":
                // Scheme lookup choices are narrowed using the row's projectf7 and the
                // src_bizscheme_filter key.
                projectObj = this.getModel().getDataEntity().getDynamicObject("projectf7");
                SchemeFilterUtils.setSchemeF7Filter(evt, projectObj, "src_bizscheme_filter", null);
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        IDataModel model = this.getModel();
        switch (evt.getProperty().getName()) {
            case "bizscheme":
                // Any scheme change, including one made by setDefaultScheme, triggers a row
                // rebuild.
                this.createBizItemEntry();
                break;
            case "bizitem":
                int index = evt.getChangeSet()[0].getRowIndex();
                // The row comes from whichever entry getEntryEntityId selects, so this works for
                // both item forms.
                DynamicObject row = model.getEntryRowEntity(this.getEntryEntityId(),index);
                DynamicObject bizitemObj = row.getDynamicObject("bizitem");
                if (null == bizitemObj) {
                    // Clearing the item also clears the four copied texts, so no stale values stay
                    // on the row.
                    model.setValue("request", null, index);
                    model.setValue("demand", null, index);
                    model.setValue("demandvalue", null, index);
                    model.setValue("remark", null, index);
                    return;
                }
                model.setValue("request", bizitemObj.getString("name"), index);
                model.setValue("demand", bizitemObj.getString("demand"), index);
                model.setValue("demandvalue", bizitemObj.getString("demandvalue"), index);
                model.setValue("remark", bizitemObj.getString("remark"), index);
                break;
            default:
                break;
        }
    }

    public void createBizItemEntry() {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getView().getModel();
        DynamicObject schemeObj = this.getModel().getDataEntity().getDynamicObject("bizscheme");
        // With no scheme, or a scheme without rows, the existing rows are kept instead of being
        // deleted.
        if (null == schemeObj) {
            return;
        }
        DynamicObjectCollection rows = schemeObj.getDynamicObjectCollection("entryentity");
        if (rows.size() == 0) {
            return;
        }
        model.deleteEntryData(this.getEntryEntityId());
        model.beginInit();

        // The property list is taken from the scheme's first row and applied to every row; id and
        // fseq are skipped so the new rows get their own.
        List<String> properties = DynamicObjectUtil.getDynamicAllProperties(rows.get(0));
        Set<String> excFields = new HashSet<>();
        excFields.add("id");
        excFields.add("fseq");

        TableValueSetter ts = new TableValueSetter(new String[0]);
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            for (String pro : properties) {
                if (excFields.contains(pro)) {
                    continue;
                }
                // Base-data values are stored by primary key. A property that throws is logged and
                // skipped, so the rest of that row is still copied.
                try {
                    if (row.get(pro) instanceof DynamicObject) {
                        ts.set(pro, row.getDynamicObject(pro).getPkValue(), i);
                    } else {
                        ts.set(pro, row.get(pro), i);
                    }
                } catch (Exception e) {
                    BizLog.log(e.getMessage());
                }
            }
            // 非业务项分录时，materialnane 取方案的需求名称
            if (!"src_purlist_item".equals(this.getView().getEntityId())) {
                // For entryentity forms, materialnane takes the scheme row's request text;
                // itementity forms leave it out.
                ts.set("materialnane", row.get("request"), i);
            }
        }
        // All rows are created in one batch between beginInit and endInit. For example, a scheme
        // with 3 rows yields rows 0 to 2, and updateView then refreshes that entry on the client.
        model.batchCreateNewEntryRow(this.getEntryEntityId(), ts);
        model.endInit();
        this.getView().updateView(this.getEntryEntityId());
    }

    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        // The cast assumes the form has a bizscheme control. The demand and reply clicks open the
        // multi-type editors handled in click.
        BasedataEdit templateEdit = (BasedataEdit) this.getControl("bizscheme");
        templateEdit.addBeforeF7SelectListener(this);
        this.addClickListeners("demand");
        this.addClickListeners("reply");
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent evt) {
        // Results from the dialogs opened by click are handled in MultiTypeEditUtils.
        MultiTypeEditUtils.closedCallBackHandle(this.getView(), evt, null);
    }

    @Override
    public void click(final EventObject evt) {
        String fieldName = ((Control) evt.getSource()).getKey();
        if (!("reply".equals(fieldName) || "demand".equals(fieldName))) {
            return;
        }
        // The map names this class and the bizitem, bizobject, paramtype and name fields used to
        // resolve the clicked row's item type.
        Map<String, String> paramMap = MultiTypeEditUtils.getParamMap(this.getClass().getName(), "bizitem", "bizobject", "paramtype", "name");
        MultiTypeEditUtils.clickHandle(this.getView(), evt, paramMap);
    }

    private String getEntryEntityId() {
        // Only the src_purlist_item form stores its rows in itementity.
        if ("src_purlist_item".equals(this.getView().getEntityId())){
            return "itementity";
        }
        return "entryentity";

    }
}

/*
 * Drives an aptitude configuration entry that sits inside a parent project view. On bind it caches
 * the parent view and, when the flow allows suppliers to open it, may lock editing; for
 * single-package bills it also seeds one default row. Field changes and lookups are tied together:
 * index type picks the weight, the scheme and the lookup filters, and each lookup reads the
 * current row or the parent project. Save and submit drop rows without an index type and fill
 * blank packages; after a save, scorer tasks are created. The batch operation opens a modal page,
 * and its returned rows become one entry row per package.
 */
package kd.scm.src.formplugin.comp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.expertfilter.expertfilter.ExpertFilterUtils;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.mytask.SrcMyTaskContext;
import kd.scm.pds.common.mytask.SrcMyTaskFacade;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.bidopen.SrcBidOpenUtils;
import kd.scm.src.common.util.SrcAppCache;
import kd.scm.src.common.util.SrcUsualUserUtils;
import kd.scm.src.formplugin.edit.SrcProjectSchemeHandler;

public class SrcAptitudeConfigEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Without a parent view the page is not hosted under a project, so there is nothing to
        // cache and no push state to check.
        IFormView view = getView().getParentView();
        if (view == null) {
            return;
        }
        // Keys the parent view by this form's entity id plus page id, so two open copies of the
        // same form keep separate entries.
        SrcAppCache.put(getView().getEntityId(), getView().getPageId(), view);
        isAptPush(view);
    }

    /**
     * Acts only when the parent has a valid bill type and its source flow's isopenbysupplier
     * extension parameter, which defaults to false, is true for this project.
     */
    private void isAptPush(IFormView view) {
        if (!PdsCommonUtils.isValidBillType(view)) {
            return;
        }
        DynamicObject obj = view.getModel().getDataEntity();
        DynamicObject srcType = obj.getDynamicObject("srctype");
        long sourceFlowId = SrmCommonUtil.getPkValue(srcType);
        boolean isOpenBySupplier = ExtParameterUtils.convertToBoolen(
                ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isopenbysupplier", Boolean.FALSE, SrmCommonUtil.getPkValue(obj)));
        if (!isOpenBySupplier) {
            return;
        }
        String entityId = view.getEntityId();
        // Matches this project's supplier bid-open records that are not discarded and whose
        // isaptitude is not "2"; each audit entity then adds its own push flag.
        QFilter qfilter = new QFilter("billid", "=", obj.getPkValue());
        qfilter.and("isdiscard", "=", "0");
        qfilter.and("isaptitude", "!=", "2");
        // For any parent entity other than the two audit entities, no lock is applied.
        if (Objects.equals("src_aptitudeaudit", entityId)) {// 资格审查
            qfilter.and("isaptpush", "=", "0");
            setEnable(qfilter);
        } else if (Objects.equals("src_aptitudeaudit2", entityId)) {// 资格审查2
            qfilter.and("isaptpush2", "=", "0");
            setEnable(qfilter);
        }
    }

    private void setEnable(QFilter qfilter) {
        // Locking happens only when no such unpushed record exists; row index -1 applies the
        // disable to the listed fields rather than to a single row, and the toolbar is also
        // hidden.
        if (!QueryServiceHelper.exists("src_bidopensupplier", qfilter.toArray())) {
            getView().setEnable(Boolean.FALSE, -1, new String[]{"package", "indextype", "weight", "scheme", "scorer", "bidattach", "bidname", "expertcount", "advcontoolbarap1", "note"});
            getView().setVisible(Boolean.FALSE, new String[]{"advcontoolbarap1"});
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObjectCollection rows = getModel().getEntryEntity("entryentity");

        // Multi-package bills and bills that already have rows are left as they are; only an empty
        // single-package entry gets a starter row.
        if (rows.size() == 0 && !getModel().getDataEntity().getBoolean("ismultipackage")) {
            getModel().getEntryEntity("entryentity").addNew();
            //给行一个默认的指标类型
            if (getView().getEntityId().equals("src_aptitudeconfig")) {
                // The default index class is SYS004 for src_aptitudeconfig and SYS007 for any
                // other entity, mirroring the basetype "4"/"7" split used in the index type
                // lookup.
                getModel().setValue("indextype", PdsCommonUtils.getBasedataIdByNumber("src_indexclass", "SYS004"), 0);
            }
            else {
                getModel().setValue("indextype", PdsCommonUtils.getBasedataIdByNumber("src_indexclass", "SYS007"), 0);
            }
            // Status "A" is the only status beforeDeleteRow lets the user delete, so the seeded
            // row stays removable.
            getModel().setValue("entrystatus", "A", 0);
            this.getView().updateView("entryentity");
            //给代理人赋初始值
            getModel().setValue("agent", getModel().getValue("agentid"), 0);
            // Persists the seeded row at once, so it exists even if the user never saves.
            PdsCommonUtils.saveDynamicObjects(getModel().getDataEntity(true));
        }
    }

    /**
     * 只有未下达的分录能被删除
     */
    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs evt) {
        super.beforeDeleteRow(evt);
        if (StringUtils.equals("entryentity", evt.getEntryProp().getName())) {
            // Checks every selected row; the first row not in status "A" cancels the whole delete,
            // so a mixed selection deletes nothing.
            for (int index : evt.getRowIndexs()) {
                String entrystatus = PdsCommonUtils.object2String(this.getModel().getValue("entrystatus", index), "");
                if (!"A".equals(entrystatus)) {
                    getView().showMessage(ResManager.loadKDString("只有未下达的分录才能被删除。", "SrcAptitudeConfigEdit_0", "scm-src-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return;
                }
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Each control may be missing from the layout, hence the null checks before this form
        // registers as the F7 listener.
        BasedataEdit indexType = this.getView().getControl("indextype");
        if (indexType != null) {
            indexType.addBeforeF7SelectListener(this);
        }
        BasedataEdit scheme = this.getView().getControl("scheme");
        if (scheme != null) {
            scheme.addBeforeF7SelectListener(this);
        }
        BasedataEdit pack = this.getView().getControl("package");
        if (pack != null) {
            pack.addBeforeF7SelectListener(this);
        }
        BasedataEdit scorer = this.getView().getControl("scorer");
        if (scorer != null) {
            scorer.addBeforeF7SelectListener(this);
        }
        BasedataEdit agent = this.getView().getControl("agent");
        if (agent != null) {
            agent.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        switch (key) {
            case "indextype":
                // Uses only the first change-set entry's row, so index type is treated as a
                // single-row edit.
                int index = e.getChangeSet()[0].getRowIndex();
                IDataModel model = getModel();
                DynamicObject row = model.getEntryRowEntity("entryentity", index);
                DynamicObject indexTypeObj = row.getDynamicObject("indextype");
                // The scheme is cleared on every index type change because the scheme lookup is
                // filtered by the row's index type id.
                model.setValue("scheme", null, index);
                // Clearing the index type also clears the weight and skips the automatic scheme
                // choice.
                if (null == indexTypeObj) {
                    model.setValue("weight", null, index);
                    return;
                }
                SchemeFilterUtils.autoSetScheme(getView(), model, index);
                String baseType = indexTypeObj.getString("basetype");
                // Base types "4" and "7" force the weight to 100; any other base type keeps
                // whatever weight the row had.
                switch (baseType) {
                    case "4":
                    case "7":
                        this.getModel().setValue("weight", 100, index);
                        break;
                    default:
                        break;
                }
                break;
            case "scheme":
                SrcBidOpenUtils.setProjectSchemeValue(getView(), e);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = evt.getProperty().getName();
        switch (key) {
            case "indextype":
                String sourceMethod = evt.getSourceMethod();
                // Values set through setItemByNumber bypass the base-type filter below.
                if (Objects.equals(sourceMethod, "setItemByNumber")) {
                    return;
                }
                // src_aptitudeconfig may only pick base type "4"; every other entity is limited to
                // "7".
                List<String> indexTypes = new ArrayList<>(3);
                if (getView().getEntityId().equals("src_aptitudeconfig")) {
                    indexTypes.add("4");
                } else {
                    indexTypes.add("7");
                }
                ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
                formShowParameter.getListFilterParameter().getQFilters().add(new QFilter("basetype", "in", indexTypes));

                break;
            case "package":

                // Packages are limited to those whose project equals this form's own data entity
                // primary key.
                DynamicObject data = getModel().getDataEntity(true);
                QFilter filter = new QFilter("project", "=", data.getPkValue());
                ListShowParameter packageShowParameter = (ListShowParameter) evt.getFormShowParameter();
                packageShowParameter.getListFilterParameter().getQFilters().add(filter);
                break;
            case "scorer": // 评分人
            case "agent": // 代理人
                // When inviteExpertType returns null no filter is added, so the lookup is
                // unrestricted; otherwise for expert type T the filter key is
                // src_aptitudeaudit_T_filter, applied against the parent project.
                String expertType = ExpertFilterUtils.inviteExpertType();
                if (null != expertType) {
                    Map<String, Object> paramMap = new HashMap<>(2);
                    paramMap.put("ismustinput", true);
                    ExpertFilterUtils.setExpertF7Filter(evt, getView().getParentView().getModel().getDataEntity(),
                            "src_aptitudeaudit_" + expertType + '_' + "filter", paramMap);
                }
                break;
            case "scheme":
                // Scheme candidates are limited to scheme type "2" and to the index type of the
                // row being edited, and are resolved against the parent project.
                DynamicObject row = getModel().getEntryRowEntity("entryentity", evt.getRow());
                Map<String, Object> paramMap = new HashMap<>(2);
                paramMap.put("schemetype", "2");
                paramMap.put("ismustinput", true);
                paramMap.put("indextypeid", SrmCommonUtil.getPkValue(row.getDynamicObject("indextype")));
                SchemeFilterUtils.setSchemeF7Filter(evt, getView().getParentView().getModel().getDataEntity(),
                        getView().getEntityId(), paramMap);
                break;
            default:break;
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        IFormView view = getView().getParentView();
        String operateKey = ((AbstractOperate) evt.getSource()).getOperateKey();
        switch (operateKey) {
            case "save":
            case "submit":
                // 删除非法行
                deleteInvalidRows(getModel().getDataEntity(true));
                setPackageVal();
                break;
            case "batch":
                // Batch needs the parent project; if its data entity is null, the page still opens
                // with an empty parameter map.
                if (null == view) {
                    return;
                }
                Map<String, Object> paramMap = new HashMap<>();
                DynamicObject billObj = view.getModel().getDataEntity();
                if (billObj != null) {
                    paramMap.put("project", billObj.getPkValue());
                    paramMap.put("scoretype", view.getModel().getDataEntity().getString("aptitudetype"));
                    // The ratio key differs by entity (ratio_apt for src_aptitudeconfig,
                    // ratio_apt2 otherwise), but both carry 100.
                    if (getView().getEntityId().equals("src_aptitudeconfig")) {
                        paramMap.put("ratio_apt", 100);
                    } else {
                        paramMap.put("ratio_apt2", 100);
                    }
                    paramMap.put("schemetype", "2");
                    paramMap.put("entityname", getView().getEntityId());
                }
                // The action id "batch" is what closedCallBack matches to read the returned rows.
                CloseCallBack closeCallBack = new CloseCallBack(this, "batch");
                OpenFormUtils.openDynamicPage(getView(), "src_assesscfg_batch", ShowType.Modal, paramMap, closeCallBack);
                break;
            case "usualuser":
                long billId = SrcUsualUserUtils.getBillId(getView().getEntityId());
                if (billId > 0) {
                    OpenFormUtils.openBillPage(getView(), "src_usualuser", billId, BillOperationStatus.EDIT, ShowType.Modal, null, null);
                }
                // The usualuser operation is always cancelled after optionally opening the page,
                // which happens only when a bill id greater than 0 is found.
                evt.setCancel(true);
                break;
            case "projectscorer":
                OpenFormUtils.openDynamicPage(getView(), "src_projectscorer", ShowType.Modal, null, null);
                break;
            default:break;
        }

    }

    /**
     * Fills blank package cells only on single-package bills that have at least one row.
     */
    private void setPackageVal() {
        IDataModel model = getModel();
        DynamicObjectCollection cols = model.getEntryEntity("entryentity");
        if (null == cols || cols.size() == 0) {
            return;
        }
        boolean isMultiPackage = model.getDataEntity().getBoolean("ismultipackage");
        if (isMultiPackage) {
            return;
        }
        List<Integer> noPackageIndexList = new ArrayList<>();
        for (int i = 0; i < cols.size(); i++) {
            DynamicObject packageObj = cols.get(i).getDynamicObject("package");
            // A row counts as having no package when the reference is null or its id is 0.
            if (null == packageObj || packageObj.getLong("id") == 0L) {
                noPackageIndexList.add(i);
            }
        }
        if (noPackageIndexList.size() > 0) {
            // 获取单包名称对象
            DynamicObject packageObj = getPackageObj();
            // 为没有填写包号的分录赋上单包名称
            setEntryPackageVal(noPackageIndexList, packageObj);
        }
    }

    /**
     * Returns the parent project's src_packagef7 record named "ByItem" with only its package
     * field, or null when the parent bill type is invalid or nothing matches.
     */
    private DynamicObject getPackageObj() {
        IFormView parentView = getView().getParentView();
        if (!PdsCommonUtils.isValidBillType(parentView)) {
            return null;
        }
        QFilter packageFilter = new QFilter("project", "=", SrmCommonUtil.getPkValue(parentView.getModel().getDataEntity()));
        packageFilter.and("packagename", "=", "ByItem");
        DynamicObject packageObj = QueryServiceHelper.queryOne("src_packagef7", "package",
                new QFilter[]{packageFilter});
        return packageObj;
    }

    private void setEntryPackageVal(List<Integer> noPackageIndexList, DynamicObject packageObj) {
        // A null package object leaves the blank rows untouched.
        if (null == packageObj) {
            return;
        }
        Object packObj = packageObj.get("package");
        for (int index : noPackageIndexList) {
            this.getModel().setValue("package", packObj, index);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String key = ((AbstractOperate) evt.getSource()).getOperateKey();
        switch (key) {
            case "save":
                // Task creation and the usual-scorer update run only after a successful save, not
                // after submit.
                createMyTaskByScorer();
                SrcUsualUserUtils.addToUsualScorer(getView());
                break;
            case "openscheme":
                setProjectScheme();
                break;
            default:break;
        }
    }

    private void createMyTaskByScorer() {
        SrcMyTaskContext context = new SrcMyTaskContext();
        context.setCurrView(getView());
        // Tasks are tied to the parent project's primary key, not to this form's entity.
        context.setProjectId(PdsCommonUtils.object2Long(getView().getParentView().getModel().getDataEntity().getPkValue()));
        context.setCompkey("src_project_reference");
        SrcMyTaskFacade.createMyTaskByScorer(context);
    }

    /**
     * 应用方案
     */
    private void setProjectScheme() {
        ExtPluginContext context = new ExtPluginContext();
        context.setView(getView());
        // Runs whatever extension plugin is registered under the handler's simple class name,
        // passing this view in the context.
        ExtPluginFactory.executeExtplugin(SrcProjectSchemeHandler.class.getSimpleName(), context, true);
    }

    private void deleteInvalidRows(DynamicObject billObj) {
        // 删除非法行
        DynamicObjectCollection rows = billObj.getDynamicObjectCollection("entryentity");
        if (rows == null || rows.size() == 0) {
            return;
        }
        // The iterator removes rows from the live collection during the scan; a null index type or
        // an index type id of 0 both count as invalid.
        Iterator<DynamicObject> ite = rows.iterator();
        while (ite.hasNext()) {
            DynamicObject obj = ite.next();
            if (obj.getDynamicObject("indextype") == null || obj.getLong("indextype.id") == 0L) {
                ite.remove();
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        if (StringUtils.equals(evt.getActionId(), "batch")) {
            DynamicObjectCollection configRows = (DynamicObjectCollection) evt.getReturnData();
            if (configRows == null || configRows.size() == 0) {
                return;
            }
            AbstractFormDataModel model = (AbstractFormDataModel) getModel();

            // New rows are appended after the existing ones, so index starts at the current row
            // count.
            int index = model.getEntryRowCount("entryentity");
            for (DynamicObject configRow : configRows) {
                // Each returned config row is expanded into one entry row per package id, and all
                // the other values are copied to each. For example, with 2 existing rows and one
                // config holding 3 packages, rows 2, 3 and 4 are created.
                List<Long> configList = configRow.getDynamicObjectCollection("package").stream().map(row -> (row.getLong("fbasedataid.id"))).collect(Collectors.toList());
                for (int i = 0; i < configList.size(); i++) {
                    model.createNewEntryRow("entryentity");
                    model.setValue("package", configList.get(i), index);
                    model.setValue("indextype", configRow.getLong("indextype.id"), index);
                    model.setValue("weight", configRow.getBigDecimal("weight"), index);
                    model.setValue("scheme", configRow.getLong("scheme.id"), index);
                    model.setValue("bidattach", configRow.getDynamicObjectCollection("bidattach"), index);
                    model.setValue("bidname", configRow.getString("packfilename"), index);
                    model.setValue("scorer", configRow.getDynamicObjectCollection("scorer"), index);
                    model.setValue("note", configRow.getString("note"), index);
                    // index follows the row just created; without the increment every value would
                    // overwrite the same row.
                    index++;
                }
            }
        }
    }
}

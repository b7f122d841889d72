/*
 * Form plugin for the supplier-invitation sub-forms (entity ids such as src_supplier_invite,
 * src_itemsupplier, src_addsupplier and their change variants) that sit inside a parent sourcing
 * bill view. It defaults and filters the extraction scheme "pickscheme" from the parent bill. On
 * the "invitesupplier" operation it builds a parameter map for the project and opens a helper
 * page; the route depends on whether a scheme is set and on the project's managetype ("1", "2" or
 * "3"). Results come back through closedCallBack, keyed by action id: chooser forms chain on to
 * the helper, and helper results rewrite the condition text and fill supplier entries. State is
 * shared through this view's model and the parent view's data entity.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.BillFormUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.suplinkman.PdsLinkManFacade;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsPurlistUtils;
import kd.scm.pds.common.util.SupplierUtil;

/**
 * 采购寻源供应商抽取抽取逻辑处理
 */
public class SrcInviteSupplierHelper extends AbstractBillPlugIn implements BeforeF7SelectListener, HyperLinkClickListener {


    /**
     * Runs before the data is bound, so any default scheme is already in the model when the form
     * first shows.
     */
    @Override
    public void beforeBindData(EventObject evt) {
        //设置默认值
        setDefaultScheme();
    }

    /**
     * 设置默认抽取方案
     */
    public void setDefaultScheme() {
        // Acts only under a parent view with a valid bill type. A default is written only when the
        // parent is in the SAVE status and no scheme is chosen yet, so a scheme the user picked is
        // never overwritten.
        IFormView parentView = this.getView().getParentView();
        if (null != parentView && PdsCommonUtils.isValidBillType(parentView)) {
            // A null parent billstatus falls back to the SAVE value, so a parent bill without a
            // status still gets a default scheme.
            if (BillStatusEnum.SAVE.getVal().equals(PdsCommonUtils.object2String(parentView.getModel().getValue("billstatus"), BillStatusEnum.SAVE.getVal()))) {
                if (null == this.getModel().getValue("pickscheme")) {
                    SchemeFilterUtils.setSchemeDefaultValue(this.getView(), parentView.getModel().getDataEntity(), "src_supplierpick_filter",
                            "pickscheme", getSchemeFilterMap());
                }
            }
            // Checked again after defaulting and whatever the parent status is, so a form that
            // still has no scheme hides both the scheme and expertcount fields.
            if (null == this.getModel().getValue("pickscheme")) {
                this.getView().setVisible(false, "pickscheme", "expertcount");
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Narrows the pickscheme lookup with the same "src_supplierpick_filter" rule and filter
        // map used for defaulting, so the default and the selectable list follow one rule.
        IFormView parentView = this.getView().getParentView();
        if (null != parentView && PdsCommonUtils.isValidBillType(parentView)) {
            String objectName = evt.getProperty().getName();
            switch (objectName) {
                case "pickscheme":
                    SchemeFilterUtils.setSchemeF7Filter(evt, parentView.getModel().getDataEntity(), "src_supplierpick_filter", getSchemeFilterMap());
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Filter input for scheme defaulting and lookup: this form's entity id and the bill's primary
     * key, plus the addsupplier value only on src_addsupplier. The scheme list therefore depends
     * on addsupplier there.
     */
    public Map<String, Object> getSchemeFilterMap() {
        Map<String, Object> paramMap = new HashMap<>(8);
        paramMap.put("compkey", this.getView().getEntityId());
        paramMap.put("billid", this.getModel().getDataEntity().getPkValue());
        if ("src_addsupplier".equals(this.getView().getEntityId())) {
            paramMap.put("addsupplier", this.getModel().getValue("addsupplier"));
        }
        return paramMap;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String key = args.getProperty().getName();
        switch (key) {
            case "pickscheme":
                if (null != args.getChangeSet()[0].getNewValue()) {

                }
                break;
            // The scheme is cleared before setDefaultScheme runs, because that method skips
            // defaulting while a scheme is still set. expertcount is reset to 0 along with it.
            case "addsupplier":
                this.getModel().setValue("pickscheme", null);
                this.getModel().setValue("expertcount", 0);
                setDefaultScheme();
                break;
            default:
                break;
        }
    }

    /**
     * 删除分录记录
     */
    public void deleteEntryEntity() {
        IDataModel model = this.getModel();
        String compKey = this.getView().getEntityId();
        // Which entry is cleared depends on the form. Invite forms drop all entrysupplier rows.
        // Item-level forms keep their rows, which carry package or purlist, and only blank the
        // supplier. src_supplier_select drops entryenroll.
        switch (compKey) {
            case "src_supplier_invite":
            case "src_invitesupplier_chg":
                model.deleteEntryData("entrysupplier");
                break;
            case "src_itemsupplier":
            case "src_itemsupplier_chg":
            case "src_addsupplier":
                // The blanking loop runs between beginInit and endInit, and the grid is redrawn
                // with updateView once the batch is done.
                model.beginInit();
                for (int i = 0; i < model.getEntryRowCount("entryentity"); i++) {
                    model.setValue("supplier", null, i);
                }
                model.endInit();
                this.getView().updateView("entryentity");
                break;
            case "src_supplier_select":
                model.deleteEntryData("entryenroll");
                break;
            default:
                break;
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Every form using this plugin is expected to have a pickscheme control. The purlist
        // hyperlinks are wired only on src_supplier_invite, so hyperLinkClick fires only there.
        BasedataEdit schemeEdit = this.getControl("pickscheme");
        schemeEdit.addBeforeF7SelectListener(this);
        if ("src_supplier_invite".equals(this.getView().getEntityId())) {
            EntryGrid entrysupplier = this.getControl("entrysupplier");
            entrysupplier.addHyperClickListener(this);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        // "invitesupplier" starts supplier extraction. "logquery" opens the pds_supselectlog list
        // in a new tab, filtered to the project id held in projectf7.
        String operateKey = ((AbstractOperate) e.getSource()).getOperateKey();
        switch (operateKey) {
            case "invitesupplier":
                selectSupplier();
                break;
            case "logquery":
                QFilter qfilters = new QFilter("project", "=", this.getModel().getDataEntity().getLong("projectf7.id"));
                OpenFormUtils.openListPage(this.getView(), "pds_supselectlog", ShowType.MainNewTabPage, null, qfilters, null);
                break;
            default:
                break;
        }
    }

    /**
     * 抽取供应商
     */
    private void selectSupplier() {

        // The project comes from one of three places. On a src_bidchange parent it is the parent's
        // "project" field. On src_addsupplier it is this form's own "project" field. Otherwise the
        // parent's data entity is itself the project. With no parent or no project the method
        // returns without a message.
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        DynamicObject projectObj = null;
        if ("src_bidchange".equals(parentView.getEntityId())) {
            projectObj = parentView.getModel().getDataEntity().getDynamicObject("project");
        } else if ("src_addsupplier".equals(this.getView().getEntityId())) {
            projectObj = this.getModel().getDataEntity().getDynamicObject("project");
        } else {
            projectObj = parentView.getModel().getDataEntity();
        }
        if (projectObj == null) {
            return;
        }
        // managetype chooses the route taken when no scheme is set: "1" for the whole project, "2"
        // for a package, "3" for a purlist item.
        long projectId = SrmCommonUtil.getPkValue(projectObj);
        String manageType = projectObj.getString("managetype");
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("managetype", manageType);
        paramMap.put("project", projectId);
        // The package and purlist keys start as null, so every helper call receives them. Only the
        // managetype "3" route fills purlistid and purlistname before the helper opens.
        paramMap.put("packageid", null);
        paramMap.put("packagename", null);
        paramMap.put("purlistid", null);
        paramMap.put("purlistname", null);
        DynamicObject pickSchemeObj = this.getModel().getDataEntity().getDynamicObject("pickscheme");
        paramMap.put("pickscheme", SrmCommonUtil.getPkValue(pickSchemeObj));
        paramMap.put("compkey", this.getView().getEntityId());
        paramMap.put("billid", this.getView().getModel().getDataEntity().getPkValue());
        paramMap.put("expertcount", this.getView().getModel().getValue("expertcount"));
        if ("src_addsupplier".equals(this.getView().getEntityId())) {
            paramMap.put("addsupplier", this.getModel().getDataEntity().getString("addsupplier"));
        } else {
            // Forms other than src_addsupplier save their data entity here, before any of the
            // routes below. The scheme route later refreshes this view when the helper closes.
            PdsCommonUtils.saveDynamicObjects(getModel().getDataEntity(true));
        }

        // Scheme route. It needs purlist records for the project, a saved change bill (a primary
        // key of 0 counts as unsaved) and, for src_itemsupplier_chg and src_addsupplier, at least
        // one entryentity row. Each failure shows a tip and stops.
        if (null != pickSchemeObj) {
            //判别标的是否有效
            if (!QueryServiceHelper.exists("src_purlistf7", new QFilter[]{new QFilter("project", "=", Long.valueOf(projectId))})) {
                this.getView().showTipNotification(ResManager.loadKDString("标的信息为空，请先保存单据后，再抽取供应商。", "SrcInviteSupplierHelper_6", "scm-src-formplugin", new Object[0]));
                return;
            }
            if ("src_bidchange".equals(parentView.getEntityId()) && SrmCommonUtil.getPkValue(parentView.getModel().getDataEntity()) == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("该变更单未保存，请先保存单据后，再抽取供应商。", "SrcInviteSupplierHelper_7", "scm-src-formplugin", new Object[0]));
                return;
            }
            if ("src_itemsupplier_chg".equals(this.getView().getEntityId()) || "src_addsupplier".equals(this.getView().getEntityId())) {
                DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
                if (rows.size() == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择 标段/标的，再抽取供应商。", "SrcInviteSupplierHelper_3", "scm-src-formplugin", new Object[0]));
                    return;
                }
                //补充供应商需要包含标段信息
                if ("src_addsupplier".equals(this.getView().getEntityId())) {
                    // Only positive ids are collected, and the sets remove duplicates. For
                    // example, rows with purlist ids 5, 5 and 0 give purlist_id {5}. A key is
                    // added only when its set is not empty.
                    Set<Long> packageIds = rows.stream()
                            .filter(e -> e.getLong("package.id") > 0L).map(e -> e.getLong("package.id")).collect(Collectors.toSet());
                    if (packageIds.size() > 0)
                        paramMap.put("package_id", packageIds);
                }
                Set<Long> purlistIds = rows.stream()
                        .filter(e -> e.getLong("purlist.id") > 0L).map(e -> e.getLong("purlist.id")).collect(Collectors.toSet());
                if (purlistIds.size() > 0)
                    paramMap.put("purlist_id", purlistIds);
            }
            // The scheme's isopenmodel flag chooses a modal dialog or a new tab. Both use the
            // "pickscheme" callback, so closing the helper refreshes this view.
            if (pickSchemeObj.getBoolean("isopenmodel")) {
                OpenFormUtils.openDynamicPage(this.getView(), "pds_invitehelper", ShowType.Modal, paramMap, new CloseCallBack(this, "pickscheme"));
            } else {
                OpenFormUtils.openDynamicPage(this.getView(), "pds_invitehelper", ShowType.MainNewTabPage, paramMap, new CloseCallBack(this, "pickscheme"));
            }
            return;
        }
        // With no scheme set, project mode opens the helper at once. Package mode first asks for a
        // package, and the chooser's close callback then opens the helper. Purlist mode depends on
        // the current entryentity row.
        switch (manageType) {
            case "1":
                //按寻源项目
                selectSupplierByProject(paramMap);
                break;
            //按标段
            case "2":
                selectPackage(paramMap);
                break;
            //按标的
            case "3":
                // 1 means the current row supplied a purlist, so the helper opens directly. 0
                // means a chooser is needed. -1 means a tip has already been shown and nothing
                // opens.
                int rowIndex = getPurlistInfo(paramMap);
                if (rowIndex == 1) {
                    selectSupplierByPurlist(paramMap);
                } else if (rowIndex == 0) {
                    selectPurlist(paramMap);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 按标段抽取供应商的标段选择表单
     */
    private void selectPackage(Map<String, Object> paramMap) {
        // Opens a modal package chooser. Its returned map goes back through closedCallBack under
        // "package".
        this.getView().showForm(BillFormUtil.assembleShowDynamicFormParam("src_packagehelper", paramMap, new CloseCallBack(this, "package"), ShowType.Modal));
    }

    /**
     * 标的抽取供应商标的选择表单
     */
    private void selectPurlist(Map<String, Object> paramMap) {
        // Opens the same src_packagehelper form as selectPackage. Only the callback id "purlist"
        // differs, and that is how closedCallBack tells the two apart.
        this.getView().showForm(BillFormUtil.assembleShowDynamicFormParam("src_packagehelper", paramMap, new CloseCallBack(this, "purlist"), ShowType.Modal));
    }

    /**
     * 按项目抽取供应商
     */
    private void selectSupplierByProject(Map<String, Object> paramMap) {
        // Callback ids "1", "2" and "3" match the managetype values, and closedCallBack uses them
        // to pick how returned suppliers are written.
        OpenFormUtils.openDynamicPage(this.getView(), "pds_invitehelper", ShowType.MainNewTabPage, paramMap, new CloseCallBack(this, "1"));
    }

    /**
     * 按标段抽取供应商
     */
    private void selectSupplierByPackage(Map<String, Object> paramMap) {
        OpenFormUtils.openDynamicPage(this.getView(), "pds_invitehelper", ShowType.MainNewTabPage, paramMap, new CloseCallBack(this, "2"));
    }

    /**
     * 按标的抽取供应商
     */
    private void selectSupplierByPurlist(Map<String, Object> paramMap) {
        OpenFormUtils.openDynamicPage(this.getView(), "pds_invitehelper", ShowType.MainNewTabPage, paramMap, new CloseCallBack(this, "3"));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // For action "pickscheme", forms other than src_addsupplier refresh and stop.
        // src_addsupplier goes on, but "pickscheme" matches none of the cases below.
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("pickscheme".equals(actionId)) {
            if (!"src_addsupplier".equals(this.getView().getEntityId())) {
                this.getView().invokeOperation("refresh");
                return;
            }
        }
        Object returnData = closedCallBackEvent.getReturnData();
        // 暂存状态下回填所选标的
        if ("purlists".equals(actionId) && null != returnData && BillStatusEnum.SAVE.getVal().equals(this.getView().getParentView().getModel().getDataEntity().getString("billstatus"))) {
            // The selected rows' primary keys become the multi-basedata value of the current
            // entrysupplier row. purlistnote gets the count in the localized format. For example,
            // three rows give the note formatted with 3.
            List<ListSelectedRow> rows = (List<ListSelectedRow>) returnData;
            Object[] purlistIds = new Object[rows.size()];
            int index = 0;
            for (ListSelectedRow row : rows) {
                purlistIds[index++] = row.getPrimaryKeyValue();
            }
            getModel().setValue("purlists", purlistIds, getModel().getEntryCurrentRowIndex("entrysupplier"));
            String puristNote = String.format(ResManager.loadKDString("查看(%1$s)", "SrcInviteSupplierHelper_5", "scm-src-formplugin", new Object[0]), purlistIds.length);
            getModel().setValue("purlistnote", puristNote);
            return;
        }
        // A null or empty map, as when a chooser or helper closes without a selection, is ignored.
        // The chooser maps are passed on unchanged to the helper, so they must carry the keys that
        // the helper and the later write-back read.
        if (returnData instanceof Map) {
            Map<String, Object> paramMap = (Map<String, Object>) returnData;
            if (paramMap == null || paramMap.size() == 0) {
                return;
            }
            switch (actionId) {
                case "package":
                    selectSupplierByPackage(paramMap);
                    break;
                //按标的抽取供应商
                case "purlist":
                    selectSupplierByPurlist(paramMap);
                    break;
                case "1":
                    // The condition text is updated before the entries in each helper case, using
                    // the names carried in the returned map.
                    setQueryCondition(paramMap);
                    setProjectSupplier(paramMap);
                    break;
                case "2":
                    setQueryCondition(paramMap);
                    setPackageSupplier(paramMap);
                    break;
                case "3":
                    setQueryCondition(paramMap);
                    setPurlistSupplier(paramMap);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置供应商
     */
    private void setProjectSupplier(Map<String, Object> paramMap) {
        // Project mode replaces the whole supplier list with the returned suppliers.
        getModel().deleteEntryData("entrysupplier");
        createSupplierEntry(paramMap);
    }

    /**
     * 按标段设置供应商
     * 1.清空该标段下所有的供应商
     * 2.重新创建分录
     */
    private void setPackageSupplier(Map<String, Object> paramMap) {
        // A blank packageid makes this return before anything is deleted. Matching rows are
        // removed, and i and index both step back because deleting a row shifts later rows up. For
        // example, packages [7, 8, 7] with packageId 7 leave [8], and new rows for package 7 are
        // then appended.
        Object packageObj = paramMap.get("packageid");
        if (StringUtils.isBlank(packageObj)) return;
        long packageId = (Long) packageObj;
        int index = getModel().getEntryRowCount("entrysupplier");
        for (int i = 0; i < index; ++i) {
            DynamicObject row = getModel().getEntryRowEntity("entrysupplier", i);
            long oldPackageId = row.getLong("package.id");
            if (packageId == oldPackageId) {
                getModel().deleteEntryRow("entrysupplier", i);
                i--;
                index--;
            } else
                continue;
        }
        createSupplierEntry(paramMap);
    }

    /**
     * 按标的设置供应商
     * 写入第一条匹配该标的或未关联标的的分录行
     */
    private void setPurlistSupplier(Map<String, Object> paramMap) {
        // Works on entryentity, not entrysupplier. The first row whose purlist equals the returned
        // id, or has none, gets the suppliers, and the loop stops there. For example, rows [0, 9]
        // with purlistId 9 fill row 0. If no row qualifies, nothing is written.
        Object purlistObj = paramMap.get("purlistid");
        if (StringUtils.isBlank(purlistObj)) return;
        long purlistId = (Long) purlistObj;
        int index = getModel().getEntryRowCount("entryentity");
        for (int i = 0; i < index; ++i) {
            DynamicObject row = getModel().getEntryRowEntity("entryentity", i);
            long oldPurlistId = row.getLong("purlist.id");
            if (purlistId == oldPurlistId || oldPurlistId == 0) {
                setItemSupplier(paramMap, i);
                break;
            }
        }
    }

    /**
     * 数据填入行
     */
    @SuppressWarnings("unchecked")
    private void setItemSupplier(Map<String, Object> paramMap, int i) {
        // The whole returned list goes into the row's multi-valued supplier field in one setValue.
        // An empty or missing list leaves the row untouched.
        List<Long> supplierIds = (List<Long>) paramMap.get("supplier");
        if (supplierIds == null || supplierIds.size() == 0) {
            return;
        }
        IDataModel model = this.getModel();
        model.setValue("supplier", supplierIds.toArray(new Object[0]), i);
    }

    /**
     * 创建供应商分录
     * 添加分录时，根据页面供应商类型字段带出供应商类型
     */
    @SuppressWarnings("unchecked")
    private void createSupplierEntry(Map<String, Object> paramMap) {
        // The supplier type is fetched once for the batch. Each supplier id gets a new row marked
        // with source "2". package is filled only in managetype "2".
        List<Long> supplierIds = (List<Long>) paramMap.get("supplier");
        if (supplierIds == null || supplierIds.size() == 0) {
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        String suppliertype = SupplierUtil.getSupType(null);
        for (long supplierId : supplierIds) {
            int row = model.createNewEntryRow("entrysupplier");
            model.setValue("suppliertype", suppliertype, row);
            model.setValue("supplier", supplierId, row);
            model.setValue("source", "2", row);
            if ("2".equals(paramMap.get("managetype"))) {
                model.setValue("package", paramMap.get("packageid"), row);
            }
            // Linkman and phone are looked up only when the type is bd_supplier, with one
            // PdsLinkManFacade call per supplier.
            if ("bd_supplier".equals(suppliertype)) {
                Map<String, String> linkerMap = PdsLinkManFacade.getSupplierLinkMan(supplierId);
                model.setValue("linkman", linkerMap.get("linkman"), row);
                model.setValue("phone", linkerMap.get("phone"), row);
            }

        }
    }

    /**
     * 设置查询条件描述
     */
    private void setQueryCondition(Map<String, Object> paramMap) {
        // The title is "packagename:" for managetype "2" and "purlistname:" for "3". It is empty
        // for "1", and then every stored segment counts as a match in rebuildCondition.
        Object condition = paramMap.get("condition");
        String oldCondition = this.getModel().getDataEntity().getString("condition");
        String manageType = (String) paramMap.get("managetype");
        StringBuilder name = new StringBuilder();
        if ("2".equals(manageType)) {
            name = name.append(paramMap.get("packagename")).append(':');
        } else if ("3".equals(manageType)) {
            name = name.append(paramMap.get("purlistname")).append(':');
        }
        condition = rebuildCondition(oldCondition, condition, name.toString());
        this.getModel().setValue("condition", condition);

    }

    /**
     * 设置查询条件描述
     */
    private String rebuildCondition(String oldCondition, Object condition, String title) {
        // The stored text is a ";"-separated list of segments that each start with a newline. A
        // blank new condition keeps the old text. Segments starting with newline plus title are
        // replaced. If none match, the new segment is appended.
        if (StringUtils.isBlank(condition)) return oldCondition;
        if (!StringUtils.isBlank(oldCondition) && null != title) {
            StringBuilder newCondition = new StringBuilder();
            // Trace: old "\nA:x;" with title "A:" and condition "A:y" splits to ["\nA:x"] and
            // becomes "\nA:y;". With title "B:", nothing matches, so the result is "\nA:x;\nA:y;".
            // With the empty title, "\nx;\ny;" and condition "z" become "\nz;\nz;".
            String[] conditions = oldCondition.split(";");
            boolean isChanged = false;
            for (int i = 0; i < conditions.length; i++) {
                if (conditions[i].startsWith("\n" + title)) {
                    conditions[i] = "\n" + condition;
                    isChanged = true;
                }
            }
            if (isChanged)
                for (int i = 0; i < conditions.length; i++) {
                    newCondition.append(conditions[i]).append(';');
                }
            else
                newCondition.append(oldCondition).append('\n').append(condition).append(';');
            return newCondition.toString();
        } else
            return '\n' + condition.toString() + ';';
    }

    /**
     * 判断是否有标的信息，返回
     * 1有标的
     * 0没标的
     * -1不允许编辑
     */
    private int getPurlistInfo(Map<String, Object> paramMap) {
        //判断标的行是否为空
        if (getModel().getEntryRowCount("entryentity") == 0) {
            // With no entryentity rows, the tip depends on whether this is the
            // src_itemsupplier_chg form. The -1 result makes the caller open nothing.
            if (this.getModel().getDataEntity().getDataEntityType().getName().equals("src_itemsupplier_chg")) {
                this.getView().showTipNotification(ResManager.loadKDString("请维护标的供应商变更分录。", "SrcInviteSupplierHelper_1", "scm-src-formplugin", new Object[0]));
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请先到“采购清单”中维护标的信息并审核，这里才能选择到标的。", "SrcInviteSupplierHelper_0", "scm-src-formplugin", new Object[0]));
            }
            return -1;
        }
        //判断选中的哪行标的
        int currentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        // With no current row, 0 sends the caller to the purlist chooser.
        if (currentRowIndex < 0) return 0;

        DynamicObject row = getModel().getEntryEntity("entryentity").get(currentRowIndex);
        //为空抽取所有供应商
        if (row == null) return 0;

        // A current row without a purlist also returns 0. Otherwise the row's purlist id and name
        // go into paramMap, and 1 lets the caller open the helper directly.
        if (row.getLong("purlist.id") == 0) return 0;
        else {
            paramMap.put("purlistid", row.getLong("purlist.id"));
            paramMap.put("purlistname", row.getString("purlist.materialnane"));
        }
        return 1;
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent args) {
        // Both the note and the multi-value field open the purlist F7. The base filter comes from
        // the parent bill's id and is narrowed to the row's purlistscope ids when that set is not
        // empty.
        switch (args.getFieldName()) {
            case "purlistnote":
            case "purlists":
                QFilter purlistFilter = PdsPurlistUtils.getOriginalPurlistQFilter(getView().getParentView().getModel().getDataEntity().getLong("id"));
                Set<Long> purlistIds = MultiBasedataUtils.getBasedataIdSet(getModel().getEntryRowEntity("entrysupplier", args.getRowIndex()), "purlistscope");
                if (null != purlistIds && 0 < purlistIds.size()) {
                    purlistFilter = purlistFilter.and("id", "in", purlistIds);
                }
                // The row's current purlists are passed as select_ids for preselection, and
                // mustinput is set to true. The selection returns under "purlists" and is written
                // back only while the parent is in the SAVE status.
                Set<Long> selectIds = MultiBasedataUtils.getBasedataIdSet(getModel().getEntryRowEntity("entrysupplier", args.getRowIndex()), "purlists");
                Map<String, Object> paramMap = new HashMap<>(8);
                paramMap.put("select_ids", selectIds.toArray(new Object[0]));
                paramMap.put("mustinput", true);
                OpenFormUtils.openBaseF7Page(
                        this.getView(),
                        "src_purlistf7",
                        ShowType.Modal,
                        paramMap,
                        purlistFilter,
                        new CloseCallBack(this, "purlists"),
                        true);
                break;
            default:
                break;
        }
    }

}

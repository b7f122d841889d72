/*
 * Drives a supplier-selection entry form that runs as a child of a sourcing project view and holds
 * two entries: enrolled suppliers (entryenroll) and selected suppliers (entrysupplier). Recommend
 * copies picked enrolled rows into entrysupplier by rebuilding that entry. Unrecommend deletes
 * unpublished selected rows. After either change, resetIsSelect works out each enrolled row's
 * isselect flag again from the supplier-plus-package keys now in entrysupplier. Returning
 * suppliers for re-enrollment takes two steps: beforeDoOperation opens an operation-log dialog,
 * and closedCallBack does the deletion and the tnd_apply reenroll operation only when that dialog
 * returns success. Field changes fill contact data and default packages, F7 lookups are filtered
 * by the parent project and the current rows, and two boolean fields guard against re-entrant
 * change handling.
 */
package kd.scm.src.formplugin.comp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.ParamUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.bizop.PdsBizOperateLogUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.suplinkman.PdsLinkManFacade;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;
import kd.scm.src.common.recommend.ISrcRecommendSupplier;
import kd.scm.src.common.util.SrcAptitudeUtils;
import kd.scm.src.common.util.SrcSavePackageF7Util;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 供应商分录编辑插件
 */
public class SrcSupplierSelectEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    // 是否在选择供应商
    private boolean isSupplierChange = true;
    
    // 是否代理人、备选供应商标识变更中
    private boolean isPuragentChange = false;
    
    /**
     * Returns at once when there is no parent view, because the aptitude check reads the parent
     * project's data entity; otherwise hides the ispuraptitude column unless the parent project is
     * set up for supplier aptitude replies.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView parentView = this.getView().getParentView();
        if (null == parentView) {
            return;
        }
        if(!SrcAptitudeUtils.isSupplierReplyAptitude(parentView.getModel().getDataEntity())) {
            getView().setVisible(Boolean.FALSE, new String[] { "ispuraptitude" });
        }
    }

    /**
     * Dispatches on the operation key before the platform runs the operation; setting cancel on
     * evt stops the operation and shows the cancel message, which is how submit and save are
     * blocked when a check fails.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        String operateKey = ((AbstractOperate) evt.getSource()).getOperateKey();
        // 推荐
        switch (operateKey) {
            case "recommend":
                // Turns off contact loading while recommend rebuilds entrysupplier, so a supplier
                // change reported for the copied rows does not reload contacts over the values
                // copied from the enrolled rows; the flag is set back to true afterwards.
                isSupplierChange = false;
                recommend();
                isSupplierChange = true;
                break;
            // 取消推荐
            case "unrecommend":
                // Same guard as for recommend, since unrecommend deletes entrysupplier rows and
                // then rewrites the enrolled flags.
                isSupplierChange = false;
                unrecommend();
                isSupplierChange = true;
                break;
            case "submit": {
                // 删除没有供应商的空行
                deleteInvalidRows();
                //供应商和包不重复性校验
                Map<String, Object> resultMap = SrmCommonUtil.isRepeatForEntry(this.getModel().getEntryEntity("entrysupplier"), "package", "supplier", null);

                // isRepeatForEntry reports through the succed and message keys of the returned
                // map; a false succed cancels submit with that message as the text.
                if (!((boolean) resultMap.get("succed"))) {
                    evt.setCancel(true);
                    evt.setCancelMessage(resultMap.get("message").toString());
                    break;
                }
                // Cancels submit when the extension check reports the enrolled-supplier data as
                // out of date, so the user must refresh before submitting.
                if (!validateModelData()) {
                    evt.setCancel(true);
                    evt.setCancelMessage(
                            ResManager.loadKDString("报名供应商分录数据有更新,请刷新后重试。", "SrcSupplierSelectEdit_12", "scm-src-formplugin"));
                    break;
                }
                // 当提交邀请供应商新增，提交前先保存一次，
                if (Objects.equals("src_supplier_select2", this.getView().getEntityId())) {
                    // The true argument asks for the entity with its entry rows, so the rows left
                    // by deleteInvalidRows are saved before the submit operation itself runs.
                    SaveServiceHelper.save(new DynamicObject[]{getModel().getDataEntity(true)});
                }
                break;
            }
            case "reenroll": {
                // Saves the current entity before reEnroll opens the log dialog; the actual
                // deletion of enrollment records happens later, in closedCallBack.
                SaveServiceHelper.save(new DynamicObject[]{getModel().getDataEntity(true)});
                reEnroll(evt);
                break;
            }
            case "reenrollquery":
                reEnrollQuery(evt);
                break;
            case "save":
                // Save only runs the freshness check; unlike submit, it neither removes empty rows
                // nor checks for duplicate supplier and package pairs.
                if (!validateModelData()) {
                    evt.setCancel(true);
                    evt.setCancelMessage(
                            ResManager.loadKDString("报名供应商分录数据有更新,请刷新后重试。", "SrcSupplierSelectEdit_12", "scm-src-formplugin"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs the extension plugins registered under the simple name of SrcSupplierValidateModelData,
     * with this view in the context and the class's full name also passed, and returns the success
     * flag left in the context; submit and save use it to detect out-of-date enrolled-supplier
     * rows.
     */
    private boolean validateModelData() {
        ExtPluginContext context = new ExtPluginContext();
        context.setView(this.getView());
        ExtPluginFactory.executeExtplugin(SrcSupplierValidateModelData.class.getSimpleName(), context, false,
                SrcSupplierValidateModelData.class.getName());
        return context.isSucced();
    }

    /**
     * Counterpart used by recommend, run under the SrcSupplierValidateTenderModelData name; a
     * false result makes recommend stop before any row is touched.
     */
    private boolean validateTenderModelData() {
        ExtPluginContext context = new ExtPluginContext();
        context.setView(this.getView());
        ExtPluginFactory.executeExtplugin(SrcSupplierValidateTenderModelData.class.getSimpleName(), context, false,
                SrcSupplierValidateTenderModelData.class.getName());
        return context.isSucced();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String operateKey = ((AbstractOperate) evt.getSource()).getOperateKey();
        switch (operateKey) {
            case "deleteentry":
                // After entry rows are deleted, enrolled rows whose supplier and package pair no
                // longer appears in entrysupplier get isselect cleared, so they can be recommended
                // again.
                resetIsSelect();
                break;
            case "autorecommend":
                // Extension recommendation runs only when the platform's own autorecommend
                // operation succeeded.
                if (evt.getOperationResult().isSuccess()) {
                    autoRecommend(operateKey);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hands the view and operation key to the ISrcRecommendSupplier extension plugins. On failure
     * it shows the plugin's message, or a default not-processed text when no message is given. On
     * success it refreshes the form so rows written by the plugins become visible.
     */
    private void autoRecommend(String operateKey) {
        ExtPluginContext context = ExtPluginFactory.createContext(this.getView(), operateKey, true);
        ExtPluginFactory.executeExtplugin(ISrcRecommendSupplier.class.getSimpleName(), context, false);
        if (!context.isSucced()) {
            this.getView().showTipNotification(PdsCommonUtils.object2String(context.getMessage(),
                    ResManager.loadKDString("处理未成功", "SrcSupplierSelectEdit_8", "scm-src-formplugin")));
        } else {
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String property = evt.getProperty().getName();
        // Only the first entry of the change set is used, so the row index and new value come from
        // that one row.
        int currIndex = evt.getChangeSet()[0].getRowIndex();
        switch (property) {
            // There is no break after this case: a supplier change first resets the agent and
            // aptitude flags of the row, then falls through into the package handling below, which
            // is also where the supplier's contact data is loaded.
            case "supplier":
                // 是否代理人、备选供应商标识变更
                resetPurAgentValues(currIndex, "ispuragent", "isfeeagent", "ispuraptitude");
            case "package": {
                Object newValue = evt.getChangeSet()[0].getNewValue();
                Object packageObj = this.getModel().getValue("package", currIndex);
                // A cleared package is replaced with the project's no-package record when one
                // exists, so the row still carries a package for the supplier-plus-package key
                // used by resetIsSelect.
                if (packageObj == null) {
                    DynamicObject noPackage = SrcSavePackageF7Util.getNoPackageNameObj(this.getModel());
                    if (Objects.nonNull(noPackage)) {
                        this.getModel().setValue("package", noPackage.getPkValue(), currIndex);
                    }
                }
                //重置选供应商
                resetIsSelect();
                // Contact and name lookup runs only for a supplier edit, not for a package edit,
                // and not while recommend or unrecommend have switched isSupplierChange off.
                if (isSupplierChange && StringUtils.equals(property, "supplier")) {
                    setSupplierInfo(newValue, currIndex);
                }
                break;
            }
            // Each flag edit passes only its own field name and nulls for the others, unlike a
            // supplier change, which passes all three names.
            case "ispuragent":
                // 是否代理人、备选供应商标识变更
                resetPurAgentValues(currIndex, "ispuragent", null, null);
                break;
            case "isfeeagent":
                // 是否代理人、备选供应商标识变更
                resetPurAgentValues(currIndex, null, "isfeeagent", null);
                break;
            case "ispuraptitude":
                // 是否代理人、备选供应商标识变更
                resetPurAgentValues(currIndex, null, null, "ispuraptitude");
                break;
            default:
                break;
        }
    }

    /**
     * 将选定的报名供应商推荐到参与供应商中
     */
    protected void recommend() {
        // Stops with a refresh hint when the invite-side extension check fails, leaving both
        // entries unchanged.
        if (!validateTenderModelData()) {
            this.getView()
                    .showTipNotification(ResManager.loadKDString("邀请供应商分录数据有更新,请刷新后重试。", "SrcSupplierSelectEdit_13", "scm-src-formplugin"));
            return;
        }
        List<DynamicObject> rows = getSelectRows("entryenroll");
        // getSelectRows returns null when nothing is selected in the grid, after it has already
        // shown a tip; an empty list instead reaches addToSelectSupplier, which returns at once.
        if (rows != null) {
            addToSelectSupplier(rows);
        }
    }

    /**
     *  退回分录中 未选中的报名供应商
     */
    protected void reEnroll(BeforeDoOperationEventArgs evt) {
        List<DynamicObject> rows = getReEnrollRows("entryenroll");
        // getReEnrollRows drops rows that are already selected or whose supplier already sits in
        // entrysupplier; with none left, or with no grid selection (null), the operation is
        // cancelled.
        if (CollectionUtils.isEmpty(rows)) {
            evt.setCancel(true);
            return;
        }
        long projectId = PdsCommonUtils.object2Long(getModel().getValue("parentid"));
        // Collects distinct supplier ids, so one supplier enrolled in several packages appears
        // once.
        Set<Long> suppliers = rows.stream().map((e) -> e.getLong("enrollsupplier.id")).collect(Collectors.toSet());
        String opType = ResManager.loadKDString("退回重新报名", "SrcSupplierSelectEdit_9", "scm-src-formplugin");
        String description = ResManager.loadKDString("将删除这些供应商的报名记录及相关附件，供应商可以重新报名。",
                "SrcSupplierSelectEdit_10", "scm-src-formplugin");
        // Opens the operation-log dialog, passing the project id in both id positions together
        // with the suppliers and operation key; the deletion only happens if the dialog later
        // closes with a succed result, which closedCallBack handles.
        PdsBizOperateLogUtils.openOperateLog(getView(), getPluginName(), opType, description, projectId, projectId,
                getView().getEntityId(), ((AbstractOperate) evt.getSource()).getOperateKey(), suppliers, null);
    }

    /**
     * Opens the log query for reenroll operations on the parent project; evt is not read here.
     */
    protected void reEnrollQuery(BeforeDoOperationEventArgs evt) {
        long billId = PdsCommonUtils.object2Long(getModel().getValue("parentid"));
        PdsBizOperateLogUtils.logQurry(getView(), billId, 0, null, "reenroll", null, null);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        // Acts only on the bizoperatelog dialog and only when it returned the text succed; any
        // other close leaves the data as it is.
        if (evt.getActionId().equals("bizoperatelog")
                && "succed".equals(PdsCommonUtils.object2String(evt.getReturnData(), ""))) {
            // The grid selection is read again here, so the suppliers affected are those selected
            // when the dialog closes, filtered by the same rules as in reEnroll.
            List<DynamicObject> rows = getReEnrollRows("entryenroll");
            Set<Long> supplierIds = rows.stream().map((e) -> e.getLong("enrollsupplier.id"))
                    .collect(Collectors.toSet());
            QFilter qfilter = new QFilter("billid", "=", PdsCommonUtils.object2Long(getModel().getValue("parentid")));
            qfilter.and("supplier", "in", supplierIds);
            // Deletes the project's src_enrollsupplier records for those suppliers in every
            // package, then refreshes the form so the enrolled entry shows the deletion.
            DeleteServiceHelper.delete("src_enrollsupplier", qfilter.toArray());
            this.getView().invokeOperation("refresh");
            DynamicObject[] applyObjs = BusinessDataServiceHelper.load("tnd_apply", "id",
                    new QFilter("id", "=", PdsCommonUtils.object2Long(getModel().getValue("parentid"))).toArray());
            OperateOption option = OperateOption.create();
            // The ids travel as the string form of the set: suppliers 101 and 102 become "[101,
            // 102]", in no fixed order, sent together with isStrict false and ishasright true.
            option.setVariableValue("supplierIds", String.valueOf(supplierIds));
            option.setVariableValue("isStrict", String.valueOf(false));
            option.setVariableValue("ishasright", String.valueOf(true));
            // Runs reenroll on the first tnd_apply record loaded, the one whose id equals the
            // project id in parentid.
            OperationServiceHelper.executeOperate("reenroll", "tnd_apply", new DynamicObject[] { applyObjs[0] }, option);
        }
    }

    /**
     * 取消推荐 删除推荐的供应商和标段
     */
    protected void unrecommend() {
        EntryGrid grid = (EntryGrid) this.getView().getControl("entrysupplier");
        int[] indexs = grid.getSelectRows();
        if (indexs != null && indexs.length != 0) {
            List<Integer> selectList = new ArrayList<>(8);
            List<DynamicObject> selectedRowDatas = new ArrayList<>();
            IDataModel model = this.getModel();
            for (int i = 0; i < indexs.length; i++) {
                DynamicObject row = model.getEntryRowEntity("entrysupplier", indexs[i]);
                String publishStatus = row.getString("publishstatus");
                // 发标的供应商不能取消推荐
                if (null == publishStatus || !"B".equals(publishStatus)) {
                    selectList.add(indexs[i]);
                    selectedRowDatas.add(row);
                }

            }
            // If every selected row was published, nothing is deleted and a message says why.
            if (selectedRowDatas.size() == 0) {
                this.getView().showMessage(ResManager.loadKDString("所选的数据都已发标，不能取消推荐。", "SrcSupplierSelectEdit_1", "scm-src-formplugin"));
                return;
            }
            int[] selectIndexArrs = new int[selectList.size()];
            for (int i = 0; i < selectList.size(); i++) {
                selectIndexArrs[i] = selectList.get(i);
            }
            // Deletes the remaining rows in one call, then works out isselect again so the
            // enrolled rows that were unrecommended can be recommended again.
            model.deleteEntryRows("entrysupplier", selectIndexArrs);
            resetIsSelect();
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("请选择需要取消推荐的供应商和标段。", "SrcSupplierSelectEdit_0", "scm-src-formplugin"));
            return;
        }
    }

    /**
     * Builds the set of supplier-plus-package keys of every entrysupplier row, read with an empty
     * prefix so the plain supplier and package fields are used.
     */
    protected Set<String> getSelectedSuppliers() {
        Set<String> selectedSet = new HashSet<>();
        DynamicObjectCollection selectedObjs = getModel().getDataEntity(true).getDynamicObjectCollection("entrysupplier");
        for (DynamicObject selectedObj : selectedObjs) {
            selectedSet.add(getKey(selectedObj, ""));
        }

        return selectedSet;
    }

    /**
     * With prefix enroll it reads enrollsupplier and enrollpackage from an enrolled row, which
     * makes its key comparable with the entrysupplier keys.
     */
    protected boolean isSelected(DynamicObject obj, String prefix, Set<String> selectedSuppliers) {
        if (selectedSuppliers.contains(getKey(obj, prefix))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Concatenates the supplier and package primary keys with no separator: supplier 100 with
     * package 7 gives "1007".
     */
    protected String getKey(DynamicObject obj, String prefix) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf(SrmCommonUtil.getPkValue(obj.getDynamicObject(prefix + "supplier"))));
        sb.append(String.valueOf(SrmCommonUtil.getPkValue(obj.getDynamicObject(prefix + "package"))));
        return sb.toString();
    }

    /**
     * 将选定的供应商推荐到已选供应商中
     * @param rows
     */
    protected void addToSelectSupplier(List<DynamicObject> rows) {
        // Null or empty input leaves entrysupplier unchanged.
        if (null == rows || rows.size() == 0) {
            return;
        }

        // One TableValueSetter collects every row. index is the target row number: it first counts
        // the kept rows and then continues for the recommended ones.
        TableValueSetter ts = new TableValueSetter();
        // 保存原来的供应商
        int index = 0;
        DynamicObjectCollection supRows = getModel().getDataEntity(true).getDynamicObjectCollection("entrysupplier");

        if (null != supRows && supRows.size() > 0) {
            for (DynamicObject row : supRows) {
                // Existing rows without a supplier, or with a supplier id of zero or less, are not
                // carried over, because the whole entry is created again below.
                if (null == row.getDynamicObject("supplier") || row.getLong("supplier.id") <= 0) {
                    continue;
                }

                setRowValue(ts, row, index, "");
                index = index + 1;
            }
        }

        // 保存推荐的供应商
        for (DynamicObject row : rows) {
            // Example: two kept rows fill indexes 0 and 1, and three recommended rows fill 2, 3
            // and 4, giving five rows in total.
            setRowValue(ts, row, index, "enroll");
            index = index + 1;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        // Clearing and then batch-creating replaces the entry in one pass; kept rows are created
        // again from the values copied by setRowValue.
        model.deleteEntryData("entrysupplier");
        model.batchCreateNewEntryRow("entrysupplier", ts);
    }

    /**
     * Sets isselect true on each enrolled row whose enrollsupplier and enrollpackage pair appears
     * in entrysupplier and false on the others; with no enrolled rows there is nothing to do.
     */
    protected void resetIsSelect() {
        DynamicObjectCollection enrollObjs = getModel().getDataEntity(true).getDynamicObjectCollection("entryenroll");

        if (enrollObjs == null || enrollObjs.size() == 0) {
            return;
        }

        Set<String> selectedSuppliers = getSelectedSuppliers();
        for (int i = 0; i < getModel().getEntryEntity("entryenroll").size(); i++) {
            DynamicObject enrollObj = getModel().getEntryRowEntity("entryenroll", i);
            if (isSelected(enrollObj, "enroll", selectedSuppliers)) {
                getModel().setValue("isselect", Boolean.TRUE, i);
            } else {
                getModel().setValue("isselect", Boolean.FALSE, i);
            }
        }
    }

    /**
     * Copies one source row into the row at index in ts. prifix is empty for an existing
     * entrysupplier row and enroll for an enrolled row, so the same field names serve both
     * sources.
     */
    protected void setRowValue(TableValueSetter ts, DynamicObject row, int index, String prifix) {
        ts.set("suppliertype", row.getString(prifix + "suppliertype"), index);
        ts.set("supplier", SrmCommonUtil.getPkValue(row.getDynamicObject(prifix + "supplier")), index);
        ts.set("supplier_id", SrmCommonUtil.getPkValue(row.getDynamicObject(prifix + "supplier")), index);
        // 选择供应商上面要带出供应商名称
        DynamicObject loadSup = BusinessDataServiceHelper.loadSingle(row.getDynamicObject(prifix + "supplier").getPkValue(), row.getDynamicObject(prifix + "supplier").getDynamicObjectType().getName());
        ts.set("supname", loadSup.getString("name"), index);
        ts.set("package", SrmCommonUtil.getPkValue(row.getDynamicObject(prifix + "package")), index);
        ts.set("package_id", SrmCommonUtil.getPkValue(row.getDynamicObject(prifix + "package")), index);
        // New rows start with publish status A; only a row copied from entrysupplier keeps its own
        // status, date and publisher, set below.
        ts.set("publishstatus", "A", index);
        ts.set("linkman", row.getString(prifix + "linkman"), index);
        ts.set("duty", row.getString(prifix + "duty"), index);
        ts.set("email", row.getString(prifix + "email"), index);
        ts.set("phone", row.getString(prifix + "phone"), index);
        ts.set("address", row.getString(prifix + "address"), index);
        ts.set("note", row.getString(prifix + "note"), index);
        ts.set("risknum", row.getString(prifix + "risknum"), index);
        ts.set("riskremark", row.getString(prifix + "riskremark"), index);
        ts.set("isdownload", row.getString(prifix + "isdownload"), index);
        ts.set("supplierip", row.getString(prifix + "supplierip"), index);
        ts.set("entrysupplierip", row.getString(prifix + "supplierip"), index);
        ts.set("isaptitude", row.getString(prifix + "isaptitude"), index);
        ts.set("aptitudenote", row.getString(prifix + "aptitudenote"), index);
        ts.set("isexemptapt", row.getString(prifix + "isexemptapt"), index);
        ts.set("societycreditcode", row.getString(prifix + "societycreditcode"), index);
        String entryKey = row.getDynamicObjectType().getName();
        if ("entrysupplier".equals(entryKey)) {
            ts.set("publishstatus", row.getString(prifix + "publishstatus"), index);
            ts.set("publishdate", row.getString(prifix + "publishdate"), index);
            DynamicObject pulisher = row.getDynamicObject(prifix + "publisher");
            // A missing publisher is stored as 0.
            ts.set("publisher", (null == pulisher) ? Long.valueOf(0L) : pulisher.getPkValue(), index);
        }
        // The invite form, src_supplier_select2, also copies the tender, quote and agent flags.
        if ("src_supplier_select2".equals(this.getView().getEntityId())) {
            ts.set("istender", row.getString(prifix + "istender"), index);
            ts.set("isquote", row.getString(prifix + "isquote"), index);
            ts.set("supplierip", row.getString(prifix + "supplierip"), index);
            ts.set("ispuragent", row.getString(prifix + "ispuragent"), index);
            ts.set("isfeeagent", row.getString(prifix + "isfeeagent"), index);
            // Unless the parent project's managetype is 2, a row left without a package (id 0)
            // gets the project's no-package record, which matches the default applied in
            // propertyChanged.
            if (!"2".equals(this.getView().getParentView().getModel().getDataEntity().getString("managetype"))) {
                long packageId = PdsCommonUtils.object2Long(ts.get("package_id", index));
                if (packageId == 0L) {
                    DynamicObject noPackage = PdsCommonUtils.getNoPackageNameObj(SrmCommonUtil.getPkValue(this.getView().getParentView().getModel().getDataEntity()));
                    ts.set("package_id", noPackage.getPkValue(), index);
                }
            }
        }
    }

    /**
     *  获取已选的参与方分录 在参与方中不存在、发标的不允许再次推荐
     * @return
     */
    protected List<DynamicObject> getSelectRows(String entryName) {
        // Returns null with a tip when nothing is selected in the grid. Otherwise it returns only
        // the selected rows that pass isRecommend and whose id is among the stored records, and
        // marks each of those rows isselect true.
        List<DynamicObject> selectedRows = new ArrayList<>();
        EntryGrid grid = (EntryGrid) this.getView().getControl(entryName);
        int[] indexs = grid.getSelectRows();
        if (indexs == null || indexs.length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择需要处理的分录行。", "SrcSupplierSelectEdit_6", "scm-src-formplugin"));
            return null;
        } else {
            // Enrolled rows are checked against src_enrollsupplier by default and against
            // src_supplierinvite on the invite form; both are queried by the project id held in
            // parentid.
            String entityName = "src_enrollsupplier";
            if (this.getView().getEntityId().equals("src_supplier_select2")) {
                entityName = "src_supplierinvite";
            }
            long projectId = PdsCommonUtils.object2Long(getModel().getValue("parentid"));
            QFilter qfilter = new QFilter("billid", "=", projectId);
            DynamicObjectCollection rows = QueryServiceHelper.query(entityName, "id", qfilter.toArray());
            // With no stored records for the project, the page is taken as out of date, so it
            // refreshes and returns an empty list.
            if (rows.size() == 0) {
                this.getView()
                        .showTipNotification(ResManager.loadKDString("没有需要推荐的供应商，可能已经推荐了。", "SrcSupplierSelectEdit_3", "scm-src-formplugin"));
                this.getView().invokeOperation("refresh");
                return selectedRows;
            }
            Set<Long> idSet = rows.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
            for (int i = 0; i < indexs.length; i++) {
                DynamicObject row = this.getView().getModel().getEntryRowEntity(entryName, indexs[i]);
                if (isRecommend(row)) {
                    // A selected row is taken only if its id is among the queried record ids.
                    if (idSet.contains(row.getLong("id"))) {
                        selectedRows.add(row);
                        getModel().setValue("isselect", Boolean.TRUE, indexs[i]);
                    }
                }
            }
            // An empty result shows the possible reasons: already recommended, not tendered, or
            // supplier disabled.
            if (null == selectedRows || selectedRows.size() == 0) {
                this.getView()
                        .showTipNotification(ResManager.loadKDString("没有需要推荐的供应商，可能已经推荐或未投标，或供应商被禁用了。", "SrcSupplierSelectEdit_14", "scm-src-formplugin"));
            }
        }
        return selectedRows;
    }

    /**
     * A row qualifies only when it is not yet selected, its enrolled supplier is enabled, and, on
     * the invite form, it took part in tendering.
     */
    private boolean isRecommend(DynamicObject row) {
        if (row.getBoolean("isselect")) {
            return false;
        }
        // 不启用到邀请不出现
        if (!row.getBoolean("enrollsupplier.enable")) {
            return false;
        }
        // 邀请供应商 报名分录未参与投标到邀请分录不出现
        if (this.getView().getEntityId().equals("src_supplier_select2") && !row.getBoolean("enrollistender")) {
            return false;
        }
        return true;
    }

    /**
     * Like getSelectRows, returns null with a tip when the grid has no selection. Otherwise it
     * keeps the rows that are not isselect and whose supplier id appears in no entrysupplier row,
     * whatever the package.
     */
    protected List<DynamicObject> getReEnrollRows(String entryName) {
        List<DynamicObject> selectedRows = new ArrayList<>();
        EntryGrid grid = (EntryGrid) this.getView().getControl(entryName);
        int[] indexs = grid.getSelectRows();
        if (indexs == null || indexs.length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择需要处理的分录行。", "SrcSupplierSelectEdit_6", "scm-src-formplugin"));
            return null;
        } else {
            DynamicObjectCollection supEntrys = getModel()
                    .getEntryEntity("entrysupplier");
            Set<Long> supEntryIds = supEntrys.stream()
                    .map((supEntry) -> supEntry.getLong("supplier.id")).collect(Collectors.toSet());
            for (int index : indexs) {
                DynamicObject row = this.getView().getModel().getEntryRowEntity(entryName, index);
                // Example: if supplier 101 sits in entrysupplier under any package, every enrolled
                // row of supplier 101 is excluded.
                if (!row.getBoolean("isselect") && !supEntryIds.contains(row.getLong("enrollsupplier.id"))) {
                    selectedRows.add(row);
                }
            }
            if (selectedRows.size() == 0) {
                this.getView()
                        .showTipNotification(ResManager.loadKDString("已推荐入围的供应商不允许退回，请取消推荐后再退回。", "SrcSupplierSelectEdit_5", "scm-src-formplugin"));
            }
        }
        return selectedRows;
    }

    /**
     * 删除没有供应商的分录行
     */
    private int deleteInvalidRows() {
        // Counts the rows that stay: four rows with one lacking a supplier leaves three rows and
        // returns 3; submit does not use the count.
        int index = 0;
        DynamicObjectCollection rows = ((AbstractFormDataModel) this.getModel()).getDataEntity(true).getDynamicObjectCollection("entrysupplier");
        if (rows == null || rows.size() == 0) {
            return index;
        }
        Iterator<DynamicObject> ite = rows.iterator();
        while (ite.hasNext()) {
            DynamicObject obj = ite.next();
            DynamicObject supplier_obj = obj.getDynamicObject("supplier");
            // 删除无效数据
            if (supplier_obj == null || obj.getLong("supplier.id") == 0L) {
                // Removing through the iterator edits the data entity's collection directly, and
                // updateView afterwards refreshes the grid from it.
                ite.remove();
                continue;
            }
            index++;
        }
        this.getView().updateView();
        return index;
    }

    /**
     * 带出供应商的信息
     * @param newValue
     * @param rowIndex
     */
    private void setSupplierInfo(Object newValue, int rowIndex) {
        // Returns when the new value is not a DynamicObject, for example when the supplier was
        // cleared and the value is null.
        if (!(newValue instanceof DynamicObject)) {
            return;
        }
        DynamicObject supobj = (DynamicObject) newValue;
        HashMap<String, String> lingkerMap = new HashMap<>(8);
        // The supplier source is read from an application parameter: any non-empty value other
        // than bd_supplier selects the registered-supplier contact lookup, while an unset or
        // bd_supplier value uses the supplier contact lookup.
        Object supplierType = ParamUtil.getParamObj("0DUM2+6E41IA", "suppliertype");
        if (supplierType != null && !"".equals(supplierType) && !"bd_supplier".equals(supplierType.toString())) {
            // 注册库
            lingkerMap = PdsLinkManFacade.getRegSupplierLinkMan(SrmCommonUtil.getPkValue(supobj));
        } else {
            lingkerMap = PdsLinkManFacade.getSupplierLinkMan(SrmCommonUtil.getPkValue(supobj));
        }
        // Keys missing from the returned map give null, which clears the field.
        this.getModel().setValue("linkman", lingkerMap.get("linkman"), rowIndex);
        this.getModel().setValue("duty", lingkerMap.get("duty"), rowIndex);
        this.getModel().setValue("phone", lingkerMap.get("phone"), rowIndex);
        this.getModel().setValue("email", lingkerMap.get("email"), rowIndex);
        this.getModel().setValue("address", lingkerMap.get("address"), rowIndex);
        // 供应商名称
        DynamicObject loadSup = BusinessDataServiceHelper.loadSingle(supobj.getPkValue(), supobj.getDynamicObjectType().getName());
        this.getModel().setValue("supname", loadSup.getString("name"), rowIndex);
    }

    /**
     * Registers this plugin as the F7 listener on the package, supplier and supplieruser fields; a
     * control missing from the view is skipped.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit packageFieldEdit = (BasedataEdit) this.getView().getControl("package");
        if (null != packageFieldEdit) {
            packageFieldEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit supplierBsEdit = (BasedataEdit) this.getView().getControl("supplier");
        if (null != supplierBsEdit) {
            supplierBsEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit supplierUserEdit = (BasedataEdit) this.getView().getControl("supplieruser");
        if (null != supplierUserEdit) {
            supplierUserEdit.addBeforeF7SelectListener(this);
        }
    }

    /**
     * With no parent view no filter is applied, since the package filter needs the parent project
     * id.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        IFormView parentView = this.getView().getParentView();
        if (null == parentView) {
            return;
        }
        String pro = evt.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        QFilter qFilter = null;
        switch (pro) {
            // The package lookup lists only packages whose project is the parent project.
            case "package":
                long parentId = parentView.getModel().getDataEntity().getLong("id");
                qFilter = new QFilter("project.id", "=", Long.valueOf(parentId));
                showParameter.getListFilterParameter().setFilter(qFilter);
                break;
            case "supplier":
                // The supplier lookup excludes suppliers used in other rows: with rows holding 11
                // and 12 and the current row on 12, the filter is id not in {11}; if no other row
                // has a supplier, no filter is set.
                showParameter.setCustomParam("setSupStatusShowAll", "true");
                DynamicObjectCollection entrySupCols = this.getModel().getEntryEntity("entrysupplier");
                Set<Long> supIdSet = entrySupCols.stream().filter((col) -> null != col.getDynamicObject("supplier"))
                        .map((col) -> col.getDynamicObject("supplier").getLong("id")).collect(Collectors.toSet());
                Object currSupObj = this.getModel().getValue("supplier", evt.getRow());
                if (null != currSupObj) {
                    supIdSet.remove(((DynamicObject) currSupObj).getLong("id"));
                }
                if (supIdSet.size() == 0) {
                    return;
                }
                qFilter = new QFilter("id", "not in", supIdSet);
                showParameter.getListFilterParameter().setFilter(qFilter);
                break;
            case "supplieruser":
                // A supplier user can be picked only after the row has a supplier; the list is
                // then narrowed to users of that supplier's business partner.
                currSupObj = this.getModel().getValue("supplier", evt.getRow());
                if (null == currSupObj) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("请先选择供应商。", "SrcSupplierSelectEdit_7", "scm-src-formplugin"));
                    evt.setCancel(true);
                    return;
                }
                long bizPartnerId = BizPartnerUtil.getBizPartnerBySupplier(((DynamicObject) currSupObj).getLong("id"));
                qFilter = new QFilter("bizpartner", "=", Long.valueOf(bizPartnerId));
                showParameter.getListFilterParameter().setFilter(qFilter);
                break;
            default:
                break;
        }
    }
    
    
    /**
     * 是否代理人、备选供应商标识变更
     * 
     * @param currIndex
     * @param isPurAgentField
     * @param isFeeAgentField
     * @param isPurAptitudeField
     */
    private void resetPurAgentValues(int currIndex, String isPurAgentField, String isFeeAgentField,
                                    String isPurAptitudeField) {
        // isPuragentChange blocks re-entry: if the handler changes flag fields and so raises
        // propertyChanged again, the nested call does nothing until the outer call has finished.
        if (!isPuragentChange) {
            isPuragentChange = true;
            SupplierUtil.isPuragentChangedHandle(getView(), currIndex, isPurAgentField, isFeeAgentField,
                    isPurAptitudeField);
            isPuragentChange = false;
        }
    }
}

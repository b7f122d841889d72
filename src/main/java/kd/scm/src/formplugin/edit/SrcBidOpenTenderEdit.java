/*
 * Interface plugin for the bid-opening supplier entry shown inside a parent sourcing form. After
 * binding, it loads the current bill's supplier rows from src_bidopensupplier, runs shared
 * extension plugins for the batch publish and push buttons, and hides or shows supplier names and
 * replies based on parent data. Discard fields are locked in both binding phases when the parent
 * is a src_compare form with a bid source type. Push operations run a score-task extension before
 * they execute, publish and push operations refresh the parent after success, and save or submit
 * hand the rows to a save extension. Picking a supplier fills that row's phone and linkman.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.suplinkman.PdsLinkManFacade;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsOrderByUtils;
import kd.scm.pds.common.util.SupplierUtil;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.util.SrcAptitudeUtils;
import kd.scm.src.formplugin.compext.SrcBatchPublishButtonVisible;
import kd.scm.src.formplugin.compext.SrcBatchPushButtonVisible;
import kd.scm.src.formplugin.compext.SrcBatchPushScoreTask;
import kd.scm.src.formplugin.compext.SrcTenderSupplierSaveEntryData;

/***
 * 投标开标单，招标采购项目-投标供应商界面插件
 */
public class SrcBidOpenTenderEdit extends AbstractBillPlugIn {

    /**
     * Locks the discard fields of the rows the bill holds before binding; the rows loaded in
     * afterBindData are locked there.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setEntryEnable();
    }

    @Override
    public void afterBindData(EventObject e) {
        IFormView parentView = getView().getParentView();
        // Stops when there is no parent view or the parent is the biz page list or the form
        // designer, so no loading or visibility logic runs in those design contexts.
        if (null == parentView || "bos_devportal_bizpagelist".equals(parentView.getEntityId()) || "ide_formdesigner".equals(parentView.getEntityId())) {
            return;
        }
        // Rows come from src_bidopensupplier where billid equals this bill's id, sorted by the
        // order string registered under orderby002, and go into entryentity through the template
        // loader.
        String orderBy = PdsOrderByUtils.getOrderByString("orderby002");
        QFilter qfilter = new QFilter("billid", "=", getModel().getDataEntity().getLong("id"));
        TemplateUtil.loadCompEntryData(getView(), "src_bidopensupplier", qfilter, new HashSet<>(), "entryentity", orderBy, false, true);
        // Locking is repeated here because the rows just loaded did not exist when beforeBindData
        // ran.
        setEntryEnable();
        // 加载公共扩展插件
        ExtPluginContext context = ExtPluginFactory.createContext(this.getView(), null, true);
        // One context, built without an operation key, is shared by the publish and push button
        // visibility plugins, which run in that order.
        ExtPluginFactory.executeExtplugin(SrcBatchPublishButtonVisible.class.getSimpleName(), context, true);
        ExtPluginFactory.executeExtplugin(SrcBatchPushButtonVisible.class.getSimpleName(), context, true);
        // Supplier names are hidden or shown using this bill's parentid value, converted to long.
        SrcBidOpenFacade.hideSupplierName(getView(), PdsCommonUtils.object2Long(getModel().getValue("parentid")));
        // Supplier reply visibility is decided from the parent's data entity, which is why a
        // parent view is required above.
        SrcAptitudeUtils.showOrHideSupplierReply(this.getView(), parentView.getModel().getDataEntity());
        // Loading rows and setting values above change the model, so the change flag is cleared
        // and a freshly opened form does not count as edited.
        getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        IFormView parentView = getView().getParentView();
        if (!PdsCommonUtils.isValidBillType(parentView)) {
        }
        // Only the three push keys run the score-task extension, and they run it here, before the
        // operation itself executes, with the operation key carried in the context.
        String operationKey = ((AbstractOperate) evt.getSource()).getOperateKey();
        switch (operationKey) {
            case "aptpush":
            case "aptpush2":
            case "bidpush":
                ExtPluginContext context = ExtPluginFactory.createContext(getView(), operationKey, true);
                ExtPluginFactory.executeExtplugin(SrcBatchPushScoreTask.class.getSimpleName(), context, false);
                break;
            default:
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        switch (opKey) {
            case "save":
            case "submit":
                // Save and submit both pass their operation key into the save extension's context
                // without checking the operation result, unlike the publish and push cases below.
                saveEntryData(this.getView(), args);
                break;
            case "bidpublish":
            case "viepublish":
            case "aptpush":
            case "aptpush2":
            case "bidpush":
                // The parent view is refreshed only when the operation succeeded.
                if (result.isSuccess()) {
                    PdsCommonUtils.refreshParentView(this.getView());
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String changedName = e.getProperty().getName();
        // Only the first entry of the change set is read, so for a change touching several rows
        // only that row is handled.
        Object newValue = e.getChangeSet()[0].getNewValue();
        switch (changedName) {
            case "supplier":
                int row = e.getChangeSet()[0].getRowIndex();
                // A cleared supplier (null value) leaves phone and linkman as they are.
                if (newValue != null) {
                    DynamicObject supplierobj = (DynamicObject) newValue;
                    String supType = (String) getModel().getValue("suppliertype");
                    // The supplier is reloaded using the entity name held in suppliertype and then
                    // mapped to its base supplier; when none is found, the row is left unchanged.
                    DynamicObject loadSupObj = BusinessDataServiceHelper.loadSingle(supplierobj.getPkValue(), supType);
                    DynamicObject bdSup = SupplierUtil.getBdSupplier(loadSupObj, supType);
                    if(null == bdSup){
                        return;
                    }

                    // Phone and linkman are written to the same row that changed; a null contact
                    // map writes nothing.
                    Map<String, String> contactMap = PdsLinkManFacade.getSupplierLinkMan(bdSup);
                    if (null != contactMap) {
                        getModel().setValue("phone", contactMap.get("phone"), row);
                        getModel().setValue("linkman", contactMap.get("linkman"), row);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置分录是否可编辑*
     */
    private void setEntryEnable() {
        // Acts only when the parent is a src_compare form whose source type number is one of the
        // four bid types; no parent, another parent, or a missing source type leaves the fields
        // editable.
        IFormView parentView = this.getView().getParentView();
        if (parentView != null && StringUtils.equals(parentView.getEntityId(), "src_compare")) {
            DynamicObject parentData = parentView.getModel().getDataEntity(true);
            DynamicObject sourcetype = parentData.getDynamicObject("sourcetype");
            Set<String> sourceTypeSet = PdsCommonUtils.buildSet(SourceTypeEnums.BID.getValue(), SourceTypeEnums.BID2.getValue(), SourceTypeEnums.BID3.getValue(), SourceTypeEnums.BID4.getValue());
            if (null != sourcetype && sourceTypeSet.contains(sourcetype.getString("number"))) {
                DynamicObject dataEntity = this.getView().getModel().getDataEntity(true);
                DynamicObjectCollection entryCols = dataEntity.getDynamicObjectCollection("entryentity");
                for (int i = 0; i < entryCols.size(); i++) {
                    // Each row gets its isdiscard and reason cells disabled; with no rows, nothing
                    // is locked.
                    getView().setEnable(Boolean.FALSE, i, new String[]{"isdiscard", "reason"});
                }
            }
        }
    }

    /**
     * 保存分录的数据，采用扩展插件*
     *
     * @param view
     * @param args
     */
    private void saveEntryData(IFormView view, AfterDoOperationEventArgs args) {
        // The operation key (save or submit) travels in the context to the save-entry extension.
        ExtPluginContext context = ExtPluginFactory.createContext(view, args.getOperateKey(), true);
        ExtPluginFactory.executeExtplugin(SrcTenderSupplierSaveEntryData.class.getSimpleName(), context, true);
    }


}

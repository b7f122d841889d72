/*
 * Handles the attribute-setting page of a sourcing purchase list that is opened from a parent
 * view. After binding, the origin field chooses the setup. With origin 1, currency, decision type
 * and tax type are copied from a staging parent, plus management type for quick purchase. With
 * origin 2, discard checkboxes are locked unless the bill is submitted or audited. Every origin
 * then sets the price properties from the tax and decision types and clears the changed flag.
 * Field edits clear or refill dependent entry fields and lock or unlock whole entry rows. The row
 * locking in lockField, lockIsDiscarded and closedCallBack shares one cached list of entry
 * properties.
 */
package kd.scm.src.formplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.BizLog;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.LowTimer;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.enums.SrcProjectEnum;
import kd.scm.src.common.util.SrcPurListUtil;
import kd.scm.src.common.util.SrcQuickPurUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 寻源采购清单--属性设置界面插件类
 */
public class SrcPurlistAttributeSetPlugin extends AbstractBillPlugIn {

    /**
     * This is filled on the first lockField call with all entry properties and reused for the
     * life of the plugin. Each call derives its own list from it according to lockFieldType.
     */
    private String[] propertiesStr;

    /**
     * The field read on the parent and the field written here can differ, as with curr taking the
     * parent's currency. A DynamicObject is copied as is. Any other value is copied only when its
     * String.valueOf form is non-empty, so an empty string is skipped.
     */
    private void setParentViewValue(IFormView view, String property, String parentProperty) {
        IFormView parentView = view.getParentView();
        if (parentView == null) {
            return;
        }
        Object object = parentView.getModel().getValue(parentProperty);
        if (object instanceof DynamicObject) {
            this.getView().getModel().setValue(property, object);
        } else {
            if (StringUtils.isNotEmpty(String.valueOf(object))) {
                this.getView().getModel().setValue(property, object);
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }

        String origin = (String) this.getModel().getValue("origin");
        if (null == origin) {
            return;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The elapsed time is logged only when the method runs to the end; the early returns skip
        // the log.
        LowTimer timer = new LowTimer();
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }

        String origin = (String) this.getModel().getValue("origin");
        if (null == origin) {
            return;
        }
        switch (origin) {
            case "1":
                // Material display and the value copying apply only when the parent is a purchase
                // list, project or pre-decision.
                if ("src_purlist".equals(parentView.getEntityId()) || "src_project".equals(parentView.getEntityId()) || "src_predecision".equals(parentView.getEntityId())) {
                    SrcPurListUtil.setBidMaterialDisplay(this.getView());
                    // Values are copied only while the parent's billstatus equals the staging
                    // code, so a later parent state leaves this page's values untouched.
                    if (Objects.equals(parentView.getModel().getDataEntity().getString("billstatus"), SrcProjectEnum.STAGING.getCode())) {
                        setParentViewValue(this.getView(), "curr", "currency");
                        setParentViewValue(this.getView(), "decisiontype", "decisiontype");
                        setParentViewValue(this.getView(), "taxtype", "taxtype");
                    }
                }

                //快速询报价也需要从父页面带出决策方式、税务类型和管理方式
                if (SrcQuickPurUtil.isQuickPurchase(this.getView(), Collections.singletonList("src_decision")) && Objects.equals(parentView.getModel().getDataEntity().getString("billstatus"), SrcProjectEnum.STAGING.getCode())) {
                    setParentViewValue(this.getView(), "decisiontype", "decisiontype");
                    setParentViewValue(this.getView(), "taxtype", "taxtype");
                    setParentViewValue(this.getView(), "managetype", "managetype");
                }
                break;
            case "2":
                BillShowParameter showParameter = (BillShowParameter) this.getView().getFormShowParameter();
                BillOperationStatus billStatus = showParameter.getBillStatus();
                // Discard locks are applied for every opening status except submit and audit.
                if (!BillOperationStatus.SUBMIT.equals(billStatus) && !BillOperationStatus.AUDIT.equals(billStatus)) {
                    lockIsDiscarded();
                }
                break;

            case "3":
            default:
                break;
        }
        String taxType = this.getModel().getDataEntity().getString("taxtype");
        String decisionType = this.getModel().getDataEntity().getString("decisiontype");
        // During binding this passes isChange as false, while propertyChanged passes true after a
        // user edit.
        setPriceProByTaxType(taxType, decisionType, false);
        // Clearing the flag stops the values written during binding from counting as user changes
        // to the page.
        getModel().setDataChanged(false);
        BizLog.log("###SrcPurlistAttributeSetPlugin afterbinddata costtime:" + timer.msValue());
    }

    public void setPriceProByTaxType(String taxType, String decisionType, boolean isChange) {
        PdsCommonUtils.setPriceProByTaxType(taxType, decisionType, getView(), false, isChange);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        // Only the first entry of the change set is used, and its row index matters only to the
        // entry-field cases.
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        Object newValue = e.getChangeSet()[0].getNewValue();

        switch (propertyName) {
            case "isdiscarded":
                // newValue must be a non-null Boolean, because lockField unboxes it.
                lockField(newValue, rowIndex, "isdiscarded");
                break;
            case "bidmaterial"://父物料清空时,同时清空物料、物料名称和分类
                // Only material, material name and category are cleared here; supplier fields are kept.
                if (Objects.isNull(newValue)) {
                    this.getModel().setValue("material", null, rowIndex);
                    this.getModel().setValue("materialnane", null, rowIndex);
                    this.getModel().setValue("category", null, rowIndex);
                }
                break;
            case "suppliertype"://供应商类型变更,供应商,供应商名称清空
                this.getModel().setValue("supplier", null, rowIndex);
                this.getModel().setValue("suppliername", null, rowIndex);
                break;
            case "supplier"://供应商变更,供应商名称变更
                if (Objects.isNull(newValue)) {
                    this.getModel().setValue("suppliername", null, rowIndex);
                } else {
                    // The supplier's name is copied into the row's supplier name field.
                    this.getModel().setValue("suppliername", ((DynamicObject) newValue).getString("name"), rowIndex);
                }
                break;
            case "material":
            case "category"://物料、分类、单位或币别变更时,costdetail 置为 0
            case "unit":
            case "currency":
                // Here costdetail is reset to "0" whenever material, category, unit or currency
                // changes on the row.
                this.getModel().setValue("costdetail", "0", rowIndex);
                break;
            case "decisiontype": {
                String taxType = this.getModel().getDataEntity().getString("taxtype");
                // The decision type comes from the new value and the tax type from the header; the
                // taxtype case below does the reverse.
                setPriceProByTaxType(taxType, String.valueOf(newValue), true);
                break;
            }
            case "taxtype": {
                String decisionType = this.getModel().getDataEntity().getString("decisiontype");
                setPriceProByTaxType(String.valueOf(newValue), decisionType, true);
                break;
            }
            default:
                break;
        }
    }


    /**
     * 锁定列表字段
     *
     * @param newValue      新值
     * @param rowIndex      行索引
     * @param lockFieldType 锁定字段类型
     */
    private void lockField(Object newValue, int rowIndex, String lockFieldType) {
        // When the value is true, every entry field in the row is disabled, apart from any field
        // removed by getLockPropertiesStr. When it is false, they are all enabled again.
        String[] propertiesStr = getLockPropertiesStr(lockFieldType);

        if ((boolean) newValue) {
            this.getView().setEnable(false, rowIndex, propertiesStr);
        } else {
            this.getView().setEnable(true, rowIndex, propertiesStr);
        }
    }

    /**
     * 获取锁定属性
     *
     * @param lockFieldType 锁定字段类型
     * @return 锁定属性
     */
    private String[] getLockPropertiesStr(String lockFieldType) {
        // The property names of entryentity are read once and cached.
        if (null == this.propertiesStr) {
            EntryGrid entryGrid = (kd.bos.form.control.EntryGrid) this.getControl("entryentity");
            this.propertiesStr = DynamicObjectUtil.getContainerProperties(entryGrid).toArray(new String[0]);
        }
        // The cache is copied so that removing isdiscarded does not change it for later calls.
        List<String> properties = new ArrayList<>(Arrays.asList(this.propertiesStr));
        if (Objects.equals(lockFieldType, "isdiscarded")) {
            // When locking by isdiscarded, that checkbox is kept editable so the row can be
            // unlocked again.
            properties.remove("isdiscarded");
        }
        return properties.toArray(new String[0]);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        String actionId = e.getActionId();
        // Locks are reapplied only when the closed child page returns this action id.
        if ("hyperclickclosecalback".equals(actionId)) {
            lockIsDiscarded();
        }
    }

    /**
     * 锁定合理放弃选项
     */
    private void lockIsDiscarded() {
        // Rules for each row: an invalid entry locks the whole row, including isdiscarded. A row
        // with isdiscardbid set keeps isdiscarded editable, and if isdiscarded is already checked
        // the row's other fields are locked. Any other row has isdiscarded disabled. No row's
        // other fields are unlocked here.
        DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
        for (int i = 0; i < rows.size(); i++) {
            boolean isDiscard = rows.get(i).getBoolean("isdiscardbid");
            String entryStatus = rows.get(i).getString("entrystatus");
            if (Objects.equals(entryStatus, ProjectStatusEnums.INVALID.getValue())) {
                // INVALID's value is passed as the lock type, so isdiscarded is locked as well.
                lockField(true, i, ProjectStatusEnums.INVALID.getValue());
            } else {
                if (isDiscard) {
                    this.getView().setEnable(true, i, "isdiscarded");
                    boolean isDiscarded = rows.get(i).getBoolean("isdiscarded");
                    if (isDiscarded){
                        lockField(true, i, "isdiscarded");
                    }
                } else {
                    this.getView().setEnable(false, i, "isdiscarded");
                }
            }
        }
    }
}

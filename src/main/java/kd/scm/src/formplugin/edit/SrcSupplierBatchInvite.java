/*
 * This bill plugin adds suppliers in bulk. The "batch" operation opens src_supplier_batch as a
 * modal, passing the parent bill's primary key as the project. When that dialog closes, the plugin
 * appends one entrysupplier row for each package and supplier pair in each returned row, copying
 * that row's note into every new entry.
 */
package kd.scm.src.formplugin.edit;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.OpenFormUtils;

public class SrcSupplierBatchInvite extends AbstractBillPlugIn {
    /**
     * 在某个按钮被点击之前发生，根据点击的按钮不同，执行相应的操作
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        // Only "batch" is handled, and the operation is not cancelled.
        String operateKey = ((AbstractOperate)evt.getSource()).getOperateKey();
        switch (operateKey) {
            case "batch":
                batchInvite();
                break;
            default:
                break;
        }
    }

    /**
     * 批量邀请供应商
     */
    private void batchInvite() {
        IFormView parentView = getView().getParentView();
        if (null == parentView) {
            return;
        }
        Map<String, Object> paramMap = new HashMap<>();
        DynamicObject billObj = parentView.getModel().getDataEntity();
        // If the parent has no data entity, the dialog opens without a project parameter.
        if (billObj != null) {
            paramMap.put("project", billObj.getPkValue());
        }
        // The action id "batch" is what closedCallBack checks to route the result back here.
        CloseCallBack closeCallBack = new CloseCallBack(this, "batch");
        OpenFormUtils.openDynamicPage(getView(), "src_supplier_batch", ShowType.Modal, paramMap, closeCallBack);
    }

    /**
     * 窗口关闭回调事件，根据不同窗口的操作结果执行相应的业务逻辑
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        if (StringUtils.equals(evt.getActionId(), "batch")) {
            batchCreateEntry(evt);
        }
    }

    /**
     * 批量创建分录
     *
     * @param evt 回调事件
     */
    private void batchCreateEntry(ClosedCallBackEvent evt) {
        // 从回调事件中获取返回数据
        DynamicObjectCollection rows = (DynamicObjectCollection)evt.getReturnData();
        // A null or empty result, such as a dialog closed without selection, adds nothing.
        if (rows == null || rows.size() == 0) {
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel)getModel();
        // New rows are appended after the existing ones. index moves forward by one per created
        // row, so each setValue targets the row just created.
        int index = model.getEntryRowCount("entrysupplier"); // 获取当前分录行数，用于后续插入数据的起始位置
        for (DynamicObject row : rows) {
            Set<Long> packagIds = MultiBasedataUtils.getBasedataIdSet(row, "package");
            Set<Long> supplierIds = MultiBasedataUtils.getBasedataIdSet(row, "supplier");
            // For example, with 3 existing rows and one returned row holding 2 packages and 2
            // suppliers, four rows are added at indexes 3 to 6.
            for (long packageId : packagIds) {
                for (long supplierId : supplierIds) {
                    model.createNewEntryRow("entrysupplier");
                    model.setValue("package", packageId, index);
                    // The supplier type is always set to bd_supplier.
                    model.setValue("suppliertype", "bd_supplier", index);
                    model.setValue("supplier", supplierId, index);
                    model.setValue("note", row.getString("note"), index);
                    ++index;
                }
            }
        }
    }
}

/*
 * Adds batch bid publishing to a supplier selection page embedded in a parent bill. Before binding
 * it hides the batchpublish button when the parent's flow already contains a BIDPUBLISH node. On
 * batchpublish it keeps the selected entrysupplier rows not yet published ("B"), then saves the
 * parent and sends this view's form action to it. Finally it calls PdsEnrollFacade.batchPublish
 * with the parent's data entity and those rows, and shows the result.
 */
package kd.scm.src.formplugin.comp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.enroll.PdsEnrollContext;
import kd.scm.pds.common.enroll.PdsEnrollFacade;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.util.PdsFlowConfigUtils;

/**
 * <p>供应商选择发标通知书单据</p>
 */

public class SrcSupplierSelectBidPublishEdit extends AbstractBillPlugIn {

    @Override
    public void beforeBindData(EventObject e) {
        //父页面
        IFormView parentView = this.getView().getParentView();
        // Without a parent there is no flow to check, so the button keeps its default visibility.
        if (Objects.isNull(parentView)) {
            return;
        }
        //流程中存在发标节点时，隐藏批量发标
        if (PdsFlowConfigUtils.existsSpecificNode(parentView.getModel().getDataEntity(true),
                PdsBizNodeEnums.BIDPUBLISH.getValue())) {
            // When the flow has its own bid-publish node, publishing belongs to that node, so the
            // batch button is hidden.
            this.getView().setVisible(Boolean.FALSE, new String[] { "batchpublish" });
        }  
    }
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        String operateKey = ((AbstractOperate) evt.getSource()).getOperateKey();
        switch (operateKey) {
            case "batchpublish":// 批量发标
                this.batchPublish();
                break;
            default:
                break;
        }
    }

    /**
     * <p>批量发标.</p>
     */
    private void batchPublish() {
        IFormView parentView = this.getView().getParentView();
        if (null == parentView) {
            return;
        }

        EntryGrid supEntryGrid = this.getView().getControl("entrysupplier");
        // The selection comes from the grid control, not the model, so it reflects the rows the
        // user ticked.
        int[] selectIndexs = supEntryGrid.getSelectRows();
        if (selectIndexs.length == 0) {
            this.getView().showMessage(ResManager.loadKDString("请选中供应商数据才能发标。",
                    "SrcSupplierSelectBidPublishEdit_0", "scm-src-formplugin"));
            return;
        }
        // 获取选中行
        List<Integer> selectList = new ArrayList<>(8);
        IDataModel model = this.getModel();
        for (int index = 0; index < selectIndexs.length; index++) {
            DynamicObject row = model.getEntryRowEntity("entrysupplier", selectIndexs[index]);
            String publishStatus = row.getString("publishstatus"); // 发标状态
            // A null status counts as unpublished. With rows 0 and 2 selected and only row 2 at
            // "B", just row 0 is kept.
            if (null == publishStatus || !"B".equals(publishStatus)) { // B：已发标
                selectList.add(selectIndexs[index]);
            }
        }
        // Every selected row is already published, so nothing is saved or published.
        if (selectList.size() == 0) {
            this.getView().showMessage(ResManager.loadKDString("所选的数据都已发标，不能再次发标。",
                    "SrcSupplierSelectBidPublishEdit_1", "scm-src-formplugin"));
            return;
        }

        // 执行批量发标操作
        parentView.invokeOperation("save");
        // 写回视图数据结果到父视图上.
        getView().sendFormAction(parentView);

        List<DynamicObject> selectedRowDatas = new ArrayList<>(8);
        for (int index = 0; index < selectList.size(); index++) {
            // Rows are fetched again by their kept indexes after the save and handed to the facade
            // as objects.
            DynamicObject row = model.getEntryRowEntity("entrysupplier", selectList.get(index));
            selectedRowDatas.add(row);
        }

        // 批量发标，生成投标邀请
        PdsEnrollContext context = PdsEnrollFacade.batchPublish(parentView.getModel().getDataEntity(true),
                selectedRowDatas, "batchpublish");
        // On failure the facade's own message is shown instead of the success text.
        if (!context.isSucced()) {
            this.getView().showMessage(context.getMessage().toString());
        } else {
            this.getView().showMessage(ResManager.loadKDString("发标成功。",
                    "SrcSupplierSelectBidPublishEdit_2", "scm-src-formplugin"));
        }
    }
}

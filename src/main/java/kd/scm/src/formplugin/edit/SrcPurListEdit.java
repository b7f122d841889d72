/*
 * Drives the purchase list edit page built on a component template. Before binding, it hides the
 * view button, applies supplier visibility from the source type and fills defaults, then marks the
 * model unchanged. The template settings button opens a modal page, and that page's close callback
 * refreshes this view. After audit and submit operations succeed on a node that needs no separate
 * approval, the parent project page is refreshed. A change to "isadd" is pushed to two child pages
 * whose page ids are cached per page.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.formplugin.edit.PdsBillCompTplEdit;
import kd.scm.src.common.util.SrcAppCache;
import kd.scm.src.common.util.SrcBidCompTplUtil;
import kd.scm.src.common.util.SrcProjectUtil;

/**
 * 采购清单编辑界面
 */

public class SrcPurListEdit extends PdsBillCompTplEdit {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView view = getView();
        // The view button is hidden before data binds, so it never shows on this page.
        view.setVisible(Boolean.FALSE, "bar_view");// 隐藏查看按钮
        SrcProjectUtil.setSupplierVisible(getModel().getDataEntity().getDynamicObject("sourcetype"), this.getView());
        // Runs after the base class binding and the visibility setup, so the defaults below are
        // written into the already loaded entity.
        initData();

    }
    
    private void initData() {
        IDataModel model = this.getModel();
        DynamicObject obj = model.getDataEntity();
        // 根据管理类型取消勾选供应商范围
        String manageType = obj.getString("managetype");
        // Manage type "2" clears both the item supplier and source supplier ranges, "1" clears
        // only the source supplier range, and any other value keeps what was loaded.
        if ("2".equals(manageType)) {
            model.setValue("isitemsupplier", Boolean.FALSE);
            model.setValue("issourcesupplier", Boolean.FALSE);
        } else if ("1".equals(manageType)) {
            model.setValue("issourcesupplier", Boolean.FALSE);
        }
        // 如果招标方为空，则为组织
        if (model.getValue("tenderside") == null) {
            // The tender side falls back to the bill's organization only when it is empty, so a
            // chosen tender side is never overwritten.
            this.getModel().setValue("tenderside", this.getModel().getValue("org"));
        }
        // 创建人与创建时间
        if (model.getValue("creator") == null) {
            // Creator and create time are stamped together and only when no creator exists, so a
            // reopened bill keeps its first creation stamp.
            model.setValue("creator", RequestContext.get().getCurrUserId());
            model.setValue("createtime", TimeServiceHelper.now());
        }
        // Resets the dirty flag so the defaults written here do not count as unsaved user edits.
        model.setDataChanged(false);
    }
    
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        // Department and group are read up front for the template settings parameters.
        DynamicObject purdept = getModel().getDataEntity().getDynamicObject("purdept");
        DynamicObject purgroup = getModel().getDataEntity().getDynamicObject("purgroup");
        String itemKey = evt.getItemKey();
        switch (itemKey) {
            /** 模板设置 **/
            case "bar_tplsetting": {
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("billid", getModel().getDataEntity().getPkValue());
                param.put("entitykey", this.getView().getEntityId());
                // A missing department or group is sent as 0L rather than null.
                param.put("purdept", purdept == null ? 0L : purdept.getPkValue());
                param.put("purgroup", purgroup == null ? 0L : purgroup.getPkValue());
                // The callback id "tplsettingAction" must match the case handled in
                // closedCallBack, or the page is not refreshed when the settings page closes.
                OpenFormUtils.openDynamicPage(this.getView(), "pds_tplset", ShowType.Modal, param, new CloseCallBack(this.getPluginName(), "tplsettingAction"));
                break;
            }
            default:
                break;
        }
    }
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        DynamicObject obj = this.getModel().getDataEntity(true);
        DynamicObject node = SrcBidCompTplUtil.getCurrNode(obj, "src_purlist", false);
        // The template has a src_purlist node, but no current node is found for this bill, so
        // nothing is refreshed.
        if (null == node && SrcBidCompTplUtil.hasNode(obj, "src_purlist")) {
            return;
        }
        
        boolean isNeedAduit = SrcBidCompTplUtil.isNeedAudit(obj);
        if (isNeedAduit) {
            return;// 若节点需要审批，则在业务审批中刷新
        }
        String opKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult result = afterDoOperationEventArgs.getOperationResult();
        switch (opKey) {
            case "audit":
                // A successful audit refreshes the parent project and then closes this page; a
                // failed or missing result leaves the page open.
                if (null != result && result.isSuccess()) {// 节点不需审批，则在组件审批后，刷新采购项目和采购组件
                    refreshProject();
                    this.getView().close();
                }
                break;
            case "unaudit":
            case "submit":
            case "unsubmit":
                if (null != result && result.isSuccess()) {// 节点不需审批，则在操作成功后，刷新采购项目和采购组件
                    refreshProject();
                }
                break;
            case "unaudit_cfm":
                if (null != result && result.isSuccess()) {
                	// 确认之后，进行反审核操作
                    this.getView().invokeOperation("unaudit");
                    refreshProject();
                }
                break;
            default:
                break;
        }
    }
    /**
     * 刷新采购项目和采购组件
     */
    private void refreshProject() {
        IFormView parentview = this.getView().getParentView();
        // A page opened without a parent has nothing to refresh.
        if (parentview == null) {
            return;
        }
        String entityId = parentview.getEntityId();
        if ("src_project".equals(entityId)) {
            parentview.invokeOperation("refresh");
            // Pushes the parent's queued refresh to the client; without it the parent would not
            // redraw.
            this.getView().sendFormAction(parentview);
        }
    }
    
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldkey = e.getProperty().getName();
        switch (fieldkey) {
            // Only "isadd" is mirrored; other field changes are left to the base class.
            case "isadd":
               addentry();
                break;
        }
    }

    public void addentry(){
        // Child page ids are cached under the entity key joined with this page's id, so each open
        // purchase list finds only its own children.
        String purlist1Id = (String)SrcAppCache.get("src_purlist_stand"+this.getView().getPageId(),String.class,this.getView());
        String purlist2Id = (String)SrcAppCache.get("src_purlist02"+this.getView().getPageId(),String.class,this.getView());
        IFormView purlist1page = this.getView().getView(purlist1Id);
        IFormView purlist2page = this.getView().getView(purlist2Id);
        // Each child page may be absent and is updated independently; sendFormAction pushes the
        // change to its client.
        if(null != purlist1page){
            purlist1page.getModel().setValue("isadd",this.getModel().getValue("isadd"));
            this.getView().sendFormAction(purlist1page);//同步视图
        }
        if(null != purlist2page){
            purlist2page.getModel().setValue("isadd",this.getModel().getValue("isadd"));
            this.getView().sendFormAction(purlist2page);//同步视图
        }
    }
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case "tplsettingAction":
                Object returnData = closedCallBackEvent.getReturnData();
                // Return data is checked so that closing the settings page without a result leaves
                // this view as it is.
                if (returnData != null) {
                    this.getView().invokeOperation("refresh");
                }
                break;
        }
    }
    
}

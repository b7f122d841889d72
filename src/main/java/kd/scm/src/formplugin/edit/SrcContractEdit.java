/*
 * Bill plugin for a contract form. Before "push" it checks purchase information, and "bizitem"
 * rebuilds the contract items from scratch. After data binding it sets the visibility of the
 * tiered-quantity fields, the generate button, the bill-relation button, the cost-detail tab and
 * the business-item tab. Hyperlink clicks in entryentity are passed to the extension registered
 * under SrcPurListHyperlinkHandler.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.ApiConfigUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.src.common.contract.SrcContractUtils;
import kd.scm.src.common.contract.SrcCreateContractItemHandler;
import kd.scm.src.common.contract.SrcDeleteContractItemHandler;
import kd.scm.src.common.hyperlink.SrcPurListHyperlinkHandler;

public class SrcContractEdit extends AbstractBillPlugIn implements HyperLinkClickListener {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // 调用父类方法
        super.beforeDoOperation(args);

        // 获取操作对象
        final String key = ((AbstractOperate) args.getSource()).getOperateKey();

        // 根据不同的操作标识执行不同的逻辑
        switch (key) {

            // 处理下推
            case "push":
                // Receives the operation args so the helper can cancel the push.
                SrcContractUtils.isExistsMaterialPurchaseInfoByEdit(this.getModel(), this.getView(), args);
                break;
            case "bizitem":
                // Rebuilds the items before the operation runs; the operation itself is not
                // cancelled here.
                resetContractItem();
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // 分层条件字段初始隐藏
        setTieredVisibleAndEditable();

        // 生成按钮显隐
        SrcContractUtils.setGenerateVisible(this.getView());

        // 单据关联关系显隐
        if (!ApiConfigUtil.hasCQScmConfig()){
            // The relation button stays hidden unless the configuration check passes.
            this.getView().setVisible(false, "viewbillrelation");
        }

        // 设置[成本细项]页签显隐
        setCostDetailVisible();
        //设置tabbizitem页签显隐
        if(getModel().getEntryRowCount("bizitementity") <= 0){
            getView().setVisible(false,"tabbizitem");
        }else {
            getView().setVisible(true,"tabbizitem");
        }
    }


    /**
    * @Description 设置[成本细项]页签显隐
    */
    private void setCostDetailVisible() {
        // The flow id comes from the srctype reference on the bill.
        long sourceFlowId = this.getView().getModel().getDataEntity().getLong("srctype.id");
        // Looks up isEnableCostDetail in pds_flowconfig for this flow, with false as the default
        // and the bill id as context. This method only hides the tab; it never makes it visible.
        Object isEnableObj = ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isEnableCostDetail", false, this.getView().getModel().getDataEntity().getLong("id"));
        boolean isEnableCostDetail = ExtParameterUtils.convertToBoolen(isEnableObj);
        if (!isEnableCostDetail) {
            this.getView().setVisible(false, "costdetail");
        }
    }

    /**
    * @Description 初始化隐藏起分层条件
    */
    private void setTieredVisibleAndEditable() {
         String tieredType = this.getModel().getDataEntity().getString("tieredtype");
        // Blank or "1" hides the sub-entry and the qtyfrom/qtyto range, "2" hides only the
        // sub-entry, and "3" hides only the range. Any other value hides nothing.
        if (StringUtils.isBlank(tieredType) || "1".equals(tieredType)) {// 不分层时隐藏分层条件字段
            this.getView().setVisible(false, "subentryentity", "qtyfrom", "qtyto");

        }else if ("2".equals(tieredType)) {
            this.getView().setVisible(false, "subentryentity");

        }else if("3".equals(tieredType)){
            this.getView().setVisible(false, "qtyfrom", "qtyto");
        }
    }

    @Override
    public void registerListener(EventObject e) {
        // 调用父类方法
        super.registerListener(e);
        // 获取分录控件
        final EntryGrid entry = this.getControl("entryentity");
        // 添加超链接点击监听
        entry.addHyperClickListener(this);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        ExtPluginContext context = new ExtPluginContext();
        context.setView(this.getView());
        context.setHyperLinkClickEvent(evt);
        // The context carries the view and the click event. The extension is chosen by the
        // handler's simple class name.
        ExtPluginFactory.executeExtplugin(SrcPurListHyperlinkHandler.class
                .getSimpleName(), context, true);
    }

    public void resetContractItem() {
        DynamicObject billObj = this.getModel().getDataEntity();
        QFilter qfilter = new QFilter("id", QCP.equals, SrmCommonUtil.getPkValue(billObj));
        qfilter.and("billstatus", QCP.equals, BillStatusEnum.AUDIT.getVal());
        // Looks for an audited src_decision record whose id equals this bill's primary key.
        boolean existsDecision = QueryServiceHelper.exists("src_decision", qfilter.toArray());
        if (!existsDecision){
            // If no such record exists, it returns without changing the items or refreshing.
            return;
        }
        ExtPluginContext context = new ExtPluginContext();
        context.setBillObj(billObj);
        SrcDeleteContractItemHandler deleteHandler = new SrcDeleteContractItemHandler();
        // Delete runs before create, and both share one context holding the bill object.
        deleteHandler.process(context);
        SrcCreateContractItemHandler createHandler = new SrcCreateContractItemHandler();
        createHandler.process(context);
        // Refresh shows the regenerated item rows.
        this.getView().invokeOperation("refresh");
    }
}

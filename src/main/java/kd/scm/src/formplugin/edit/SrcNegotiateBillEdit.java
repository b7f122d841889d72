/*
 * Edit plugin for the negotiation bill, built on PdsBillCompTplEdit. Before binding it fills
 * purchasing org, group and department defaults for the current user, then uses SrcVieUtils to set
 * negotiation-type choices and operation visibility. Visibility is recalculated when negotiatetype
 * or replenishtype changes and after audit. The form-level negopen is always cancelled and
 * replaced by validation plus a Yes/No confirm, whose callback runs negopen through
 * OperationServiceHelper. The rich text editor mirrors content, or shows a notice text, after
 * binding and after every operation.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.question.PdsQuestionFacade;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SrcGetDataByUserUtil;
import kd.scm.pds.common.validator.SrcCommonValidatorHelper;
import kd.scm.pds.formplugin.edit.PdsBillCompTplEdit;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.negopen.SrcNegOpenContext;
import kd.scm.src.common.negopen.SrcNegOpenFacade;
import kd.scm.src.formplugin.vie.SrcVieUtils;

/**
 * @Description: 议价编辑插件
 */
public class SrcNegotiateBillEdit extends PdsBillCompTplEdit {

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        setPurOrgDefaultValue();
        SrcVieUtils.setNegotiatetypeCombList(this.getView());
        SrcVieUtils.setVieOperateVisible(this.getView());
        // Clears the dirty flag raised by the default values set above, so opening the bill does
        // not count as an edit.
        getModel().setDataChanged(false);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setRichTextValue();

    }


    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        long billId = SrmCommonUtil.getPkValue(getModel().getDataEntity());
        // Each toolbar click is passed to SrcVieUtils with the bill id; a CloseCallBack keyed by
        // the item key routes a child form's close back to this plugin.
        SrcVieUtils.vieOperateHandle(this.getView(), evt, billId, new CloseCallBack(this, evt.getItemKey()));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String fieldName = evt.getProperty().getName();
        if (fieldName.equals("negotiatetype") || fieldName.equals("replenishtype")) {
            SrcVieUtils.setVieOperateVisible(this.getView());
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String key = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (key) {
            case "negopen":
                this.negOpenConfirm(args);
                break;
            case "addsupplier":
                //保存后才能新增供应商
                SaveServiceHelper.save(new DynamicObject[]{this.getModel().getDataEntity(true)});
                this.addsupplier();
                break;
            case "exit":
                // Refreshes the parent view before closing so it reflects changes made here.
                PdsCommonUtils.refreshParentView(this.getView());
                getView().close();
                break;
            default:
                break;
        }
    }

    /**
     * 操作之后
     *
     * @param args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "audit":
                this.getView().invokeOperation("refresh");
                SrcVieUtils.setVieOperateVisible(this.getView());
                break;
            case "delete":
            	// After delete, SrcBidOpenFacade updates the open status of the bill's project.
            	long projectId = this.getModel().getDataEntity().getLong("project.id");
                SrcBidOpenFacade.setProjectOpenStatus(projectId);
                break;
            case "answer":
                PdsQuestionFacade.openQuestionList(getView(), getModel(), "src_question", false);
                break;
            default:
                break;
        }
        // Runs after every operation key, including unlisted ones, so the editor matches content
        // after a refresh or save.
        setRichTextValue();
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        if ("negopen".equals(evt.getCallBackId())) {
            // Only a Yes answer runs negopen, executed directly through OperationServiceHelper
            // because the form-level negopen was cancelled in negOpenConfirm.
            if (evt.getResult().compareTo(MessageBoxResult.Yes) == 0) {
                OperationResult executeOperate = OperationServiceHelper.executeOperate("negopen", this.getView().getEntityId(),
                        new DynamicObject[]{this.getModel().getDataEntity()}, OperateOption.create());
                // A failed result shows no message from this method.
                if (executeOperate.isSuccess()) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("议价开标成功。", "SrcNegotiateBillEdit_4", "scm-src-formplugin"));
                    this.getView().invokeOperation("refresh");
                }
            }
        }
    }

    /**
     * 有效性校验、开标确认
     *
     * @param args
     */
    private void negOpenConfirm(BeforeDoOperationEventArgs args) {
        // Cancel is set first so the form's own negopen never proceeds; the real operation runs
        // only from confirmCallBack.
        args.setCancel(true);
        String message = SrcCommonValidatorHelper.validate(getModel().getDataEntity(true), getView().getEntityId(), ((AbstractOperate) args.getSource()).getOperateKey(), getView());
        // A non-empty validation message stops the flow with a tip; null or empty means the bill
        // passed.
        if (message != null && message.length() > 0) {
            this.getView().showTipNotification(message);
            return;
        }
        SrcNegOpenContext context = SrcNegOpenFacade.getNegOpenTipMessage(this.getModel().getDataEntity());
        // When the context is not successful, its message is shown instead of a confirm and
        // negopen does not run.
        if (context.isSucced()) {
            String title = ResManager.loadKDString("开标相关信息如下，是否继续开标？", "SrcNegotiateBillEdit_6", "scm-src-formplugin");
            this.getView().showConfirm(title,
                    String.format(ResManager.loadKDString("%1$s", "SrcNegotiateBillEdit_7", "scm-src-formplugin"),
                            context.getMessage().toString()), MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener("negopen"));
        } else {
            this.getView().showTipNotification(context.getMessage().toString() );
        }
    }

    private void addsupplier() {
        // Four parameters go to src_addsupplier: entity id, project key, bill key and turns; the
        // close callback id addsupplier identifies the return.
        Map<String, Object> paramMap = new HashMap<>(4);
        paramMap.put("entityname", this.getView().getEntityId());
        paramMap.put("project", SrmCommonUtil.getPkValue(this.getModel().getDataEntity().getDynamicObject("project")));
        paramMap.put("billid", SrmCommonUtil.getPkValue(this.getModel().getDataEntity()));
        paramMap.put("turns", this.getModel().getDataEntity().getString("turns"));
        OpenFormUtils.openDynamicPage(this.getView(), "src_addsupplier", ShowType.Modal, paramMap, new CloseCallBack(this, "addsupplier"));
    }

    private void setRichTextValue() {
        IDataModel dataModel = getModel();
        // Null or empty content shows a fixed reminder text instead; the text is only set on the
        // editor, not written to the model.
        if (dataModel.getValue("content") != null && dataModel.getValue("content").toString().length() > 0) {
            RichTextEditor richTextEditor = this.getControl("richtexteditorap");
            richTextEditor.setText(dataModel.getValue("content").toString());
        } else {
            RichTextEditor richTextEditor = this.getControl("richtexteditorap");
            richTextEditor.setText(ResManager.loadKDString("该文本框内容对本轮所有议标供应商可见，请注意话术编辑。", "SrcNegotiateBillEdit_0", "scm-src-formplugin"));
        }

    }

    /**
     * 设置采购组织、采购部门、采购组默认值
     */
    private void setPurOrgDefaultValue() {
        long userId = RequestContext.get().getCurrUserId();
        List<String> purOrgIds = SrcGetDataByUserUtil.getPurOrgSetByUserIdAndBillType(userId, "src_negotiatebill");
        // All purchasing orgs found for the user are set as an array, while group and department
        // take only the first id, and an empty list sets null. For example, orgs [A,B] and groups
        // [G1,G2] give purorg A,B and purgroup G1.
        getModel().setValue("purorg", purOrgIds.size() == 0 ? null : purOrgIds.toArray());
        List<String> purGroupIds = SrcGetDataByUserUtil.getPurGroupSetByUserIdAndBillType(userId, "src_negotiatebill");
        getModel().setValue("purgroup", purGroupIds.size() == 0 ? null : purGroupIds.get(0));
        List<String> purdeptIds = SrcGetDataByUserUtil.getPurdeptSetByUserIdAndBillType(userId, "src_negotiatebill");
        getModel().setValue("purdept", purdeptIds.size() == 0 ? null : purdeptIds.get(0));
    }

}

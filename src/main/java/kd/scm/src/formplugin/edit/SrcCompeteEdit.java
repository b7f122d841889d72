/*
 * Adds bid-hall, question, clarification-notice and to-do handling to a bill form that extends
 * PdsBillCompTplEdit. Before and after data binding it sets which vie operations are visible and
 * may open the vie hall. Each toolbar click first goes to SrcVieUtils with a CloseCallBack named
 * after the item key, and closedCallBack refreshes the form when those windows close. The "notify"
 * item only asks for confirmation. The notice itself is sent from confirmCallBack, which is linked
 * to the click by the callback id "notify".
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.question.PdsQuestionFacade;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SrcClarifyUtils;
import kd.scm.pds.formplugin.edit.PdsBillCompTplEdit;
import kd.scm.src.common.util.SrcBidAssessUtils;
import kd.scm.src.formplugin.vie.SrcVieUtils;

public class SrcCompeteEdit extends PdsBillCompTplEdit {

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // Runs after the parent binding setup, so the visibility set here is in place before any
        // data is shown.
        SrcVieUtils.setVieOperateVisible(this.getView());
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // Receives the current entity id and this plugin's name, so SrcVieUtils can open the hall
        // for this form type.
        SrcVieUtils.openVieHallIfRestoftimeOut(this.getView() , this.getView().getEntityId() , this.getPluginName());
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        // 再竞标或竞标大厅操作
        long billId = SrmCommonUtil.getPkValue(this.getModel().getDataEntity());
        // Runs for every item key before the switch below. The CloseCallBack's action id is the
        // item key, which is what closedCallBack compares against.
        SrcVieUtils.vieOperateHandle(this.getView() , evt , billId , new CloseCallBack(this , evt.getItemKey()));

        final String opkey = evt.getItemKey();
        switch (opkey) {
            case "answerque":
                PdsQuestionFacade.openQuestionList(this.getView(), this.getModel(), "src_question", true);
                break;
            //将通知相关人员进行利益关系澄清
            case "notify":
                this.getView().showConfirm(ResManager.loadKDString("将通知相关人员进行利益关系澄清，是否继续？","SrcCompeteEdit_0",
                                "scm-src-formplugin",new Object[0]), MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener("notify"));
                // Cancels the click so nothing else runs now. The notice is sent later, in
                // confirmCallBack, and only if the user confirms.
                evt.setCancel(true);
                break;
            //待办任务
            case "todotask":
                // Lists only the src_memberclarify records whose project equals this bill's id, in
                // a new main tab.
                QFilter qFilter = new QFilter("project" , "=" , billId);
                OpenFormUtils.openListPage(this.getView() , "src_memberclarify" , ShowType.MainNewTabPage , null , qFilter , null);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        final String key = ((AbstractOperate) evt.getSource()).getOperateKey();
        switch (key) {
            case "bidresult":
                // Opens the assessment result before the operation runs; the operation is not
                // cancelled.
                SrcBidAssessUtils.openBidAssessResult(this.getView());
                break;
        }
    }

    @SuppressWarnings("incomplete-switch")
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        final String opKey = afterDoOperationEventArgs.getOperateKey();
        switch (opKey) {
            case "recalculate":
                // Reloads the bill once recalculation has finished, so the form shows the new
                // values.
                this.getView().invokeOperation("refresh");
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        // Any result other than Yes, including cancelling the dialog, ends here without action.
        if (evt.getResult() != MessageBoxResult.Yes) {
            return;
        }
        String key = evt.getCallBackId();
        switch (key) {
            case "notify":
                long projectId = PdsCommonUtils.object2Long(getModel().getDataEntity().getPkValue());
                // A zero project id returns silently, with no notice sent and no message shown.
                if (projectId == 0) {
                    return;
                }
                // The returned map is read by two keys: the "succed" flag picks a success or a tip
                // notification, and "message" supplies the text. Only the success branch refreshes
                // the form.
                Map<String, Object> notifyMap = SrcClarifyUtils.notifyAllMember(getView() ,projectId , "src_project_reference");
                if ((boolean) notifyMap.get("succed")) {
                    this.getView().showSuccessNotification((notifyMap.get("message").toString()));
                    getView().invokeOperation("refresh");
                } else {
                    this.getView().showTipNotification((notifyMap.get("message").toString()));
                }
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        // Only the windows opened by the vie-again and vie-hall items trigger a refresh; closing
        // other windows leaves the form as it is.
        if (evt.getActionId().equals("bar_vieagain") || evt.getActionId().equals("bar_viehall")) {
            this.getView().invokeOperation("refresh");
        }
    }
}

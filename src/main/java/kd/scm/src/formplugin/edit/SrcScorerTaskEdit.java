/*
 * Form plugin for the scoring task bill that turns toolbar clicks and operations into opened
 * pages, view refreshes or deletion of assessment records. Toolbar clicks are handled in
 * beforeItemClick, where "notify" becomes a confirmation whose answer returns through
 * confirmCallBack under the same callback id. Operations are routed twice: beforeDoOperation opens
 * pages before the operation runs, and afterDoOperation acts on its result afterwards. Most
 * handlers take the bill's primary key as the project id when filtering the lists they open.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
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
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.question.PdsQuestionFacade;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SrcClarifyUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.pds.formplugin.edit.PdsBillCompTplEdit;
import kd.scm.src.common.util.SrcBidAssessUtils;
import kd.scm.src.common.util.SrcComponentUtil;

/**
 * Description: 评分任务表单
 */
public class SrcScorerTaskEdit extends PdsBillCompTplEdit {


    /**
     * After the parent has prepared the model, fills in the default template for the scoring task
     * business node, but only when no template is set, so an existing one is kept.
     */
    @Override
    public void beforeBindData(EventObject eventobject) {
        super.beforeBindData(eventobject);
        if (null == getModel().getValue("template")) {
            // 默认缺省模板
            TemplateUtil.setDefaultTemplate(getModel(), PdsBizNodeEnums.SCORERTASK.getValue());
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // An earlier handler may already have cancelled the click, in which case nothing here
        // runs.
        if (evt.isCancel()) {
            return;
        }
        String key = evt.getItemKey();
        // 项目ID
        long billId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
        switch (key) {
            case "bar_allopen":
                // Saves the embedded bid opening component by invoking its save operation; when
                // that component view is absent, this case does nothing.
                IFormView compView = SrcComponentUtil.getComponentView(getView(), "src_bidopen_open");
                if (Objects.nonNull(compView)) {
                    compView.invokeOperation("save");
                }
                break;
            case "notify":
                this.getView().showConfirm(ResManager.loadKDString("将通知相关人员进行利益关系澄清，是否继续？", "SrcScorerTaskEdit_0", "scm-src-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("notify"));
                // Cancelling stops the item's default action; the real work runs only after the
                // user answers the confirmation, in confirmCallBack under callback id "notify".
                evt.setCancel(true);
                break;
            case "todotask":
                // Opens the member clarification list, limited to rows whose project equals this
                // bill's id.
                QFilter qFilter = new QFilter("project", "=", billId);
                OpenFormUtils.openListPage(this.getView(), "src_memberclarify", ShowType.MainNewTabPage, null, qFilter, null);
                break;
            default :
                break;
        }
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        // The event source is cast to AbstractOperate to read the key; these cases open pages but
        // never cancel the operation itself.
        String key = ((AbstractOperate) evt.getSource()).getOperateKey();
        switch (key) {
            case "bidresult":
                // 评审结果
                SrcBidAssessUtils.openBidAssessResult(getView());
                break;
            case "purlist":
                // 采购单列表
                long projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
                QFilter qFilter = new QFilter("project", "=", projectId);
                // Keeps entries of this project that have a supplier (id above 0) and whose entry
                // status is past the to-quote status value.
                qFilter.and("supplier", ">", 0);
                qFilter.and("entrystatus", ">", ProjectStatusEnums.TOQUOTE.getValue());
                OpenFormUtils.openListPage(getView(), "src_supplierpurlist", ShowType.MainNewTabPage, null, qFilter, null);
                break;
            default :
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEvt) {
        super.afterDoOperation(afterDoOperationEvt);
        String opKey = afterDoOperationEvt.getOperateKey();
        OperationResult result = afterDoOperationEvt.getOperationResult();
        // 项目ID
        long projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
        // A capacity of 4 is enough, since each case puts at most one parameter.
        Map<String, Object> paramMap = new HashMap<>(4);
        switch (opKey) {
            case "scorehelper":
                // A failed operation opens nothing.
                if (!result.isSuccess()) {
                    break;
                }
                // 专家评分
                if (projectId > 0) {
                    paramMap.put("project", projectId);
                }
                OpenFormUtils.openDynamicPage(getView(), "src_scoreassist", ShowType.MainNewTabPage, paramMap, null);
                break;
            case "scoreanalyse":
                if (!result.isSuccess()) {
                    break;
                }
                // 评分分析
                if (projectId > 0) {
                    // The analysis list receives the project as a one-element id set under
                    // "projectids"; without an id it opens with no parameters.
                    paramMap.put("projectids", PdsCommonUtils.buildSet(new Long[] {projectId}));
                    OpenFormUtils.openListPage(getView(), "src_scoreanalyse", ShowType.MainNewTabPage, paramMap, null, null);
                } else {
                    OpenFormUtils.openListPage(getView(), "src_scoreanalyse", ShowType.MainNewTabPage, null, null, null);
                }
                break;
            case "confirm"://完成评分
                // Confirm, reject and calculate change data during the operation, so the view is
                // refreshed to show the new state.
                getView().invokeOperation("refresh");
                break;
            case "reject"://驳回
                getView().invokeOperation("refresh");
                break;
            case "unsubmit":
            case "unaudit":
                // Assessment records are deleted only when unsubmit or unaudit succeeded.
                if (result.isSuccess()) {
                    deleteBidassess(projectId);
                }
                break;
            case "calculate":// 自动计算任务项结论
                getView().invokeOperation("refresh");
                break;
            case "aptitude":// 跳转到资质审查表单
                // Opens the qualification audit bill in edit mode, using this bill's own primary
                // key.
                OpenFormUtils.openBillPage(getView(), "src_aptitudeaudit", this.getModel().getDataEntity().getPkValue(), BillOperationStatus.EDIT, ShowType.MainNewTabPage, null, null);
                break;
            case "answer":// 回答质疑
                PdsQuestionFacade.openQuestionList(this.getView(), this.getModel(), "src_question", true);
                break;
            default :
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        // Only a page closed with action id "close" triggers a refresh.
        switch (actionId) {
            case "close":
                this.getView().invokeOperation("refresh");
                break;
            default :
                break;
        }
    }

    /**
     * Deletes every src_bidassess_biz record whose billid equals the given project id; it is
     * called from afterDoOperation after a successful unsubmit or unaudit.
     */
    private void deleteBidassess(long projectId) {
        QFilter qFilter = new QFilter("billid", "=", projectId);
        DeleteServiceHelper.delete("src_bidassess_biz", new QFilter[]{qFilter});
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String key = evt.getCallBackId();
        switch (key) {
            case "notify":
                // Any answer other than Yes, such as Cancel, ends the handling here.
                if (evt.getResult() != MessageBoxResult.Yes) {
                    return;
                }
                long projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
                // A zero id means there is no saved project, so no one is notified.
                if (projectId == 0) {
                    return;
                }
                Map<String, Object> notifyMap = SrcClarifyUtils.notifyAllMember(this.getView(), projectId, "src_project_man");
                // The "succed" flag in the returned map chooses between a success notification
                // followed by a refresh and a tip notification; both show the same "message" text.
                if ((boolean) notifyMap.get("succed")) {
                    getView().showSuccessNotification(notifyMap.get("message").toString());
                    this.getView().invokeOperation("refresh");
                } else {
                    getView().showTipNotification(notifyMap.get("message").toString());
                }
            default :
                break;
        }


    }
}

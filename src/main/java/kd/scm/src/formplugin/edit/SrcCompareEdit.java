/*
 * Extends the bill comparison template plugin for a form whose primary key serves as the project
 * id in every handler. Toolbar clicks open related lists and the negotiation bill, and audit is
 * blocked while unopened negotiation bills exist. The notify click asks for confirmation, and the
 * work happens later in confirmCallBack, which notifies members and refreshes on success.
 * Operations open the bid result, scoring, analysis and score-assist pages, and saving a
 * manual-score form recalculates and refreshes.
 */
package kd.scm.src.formplugin.edit;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.pds.common.question.PdsQuestionFacade;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SrcClarifyUtils;
import kd.scm.pds.formplugin.edit.PdsBillCompTplEdit;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.calc.analy.SrcAnalyFacade;
import kd.scm.src.common.util.SrcBidAssessUtils;
import kd.scm.src.common.util.SrcNegotiateUtil;

/**
 * 综合比较单编辑界面插件
 */
public class SrcCompareEdit extends PdsBillCompTplEdit {


    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // Respects a cancel set by an earlier handler and does nothing further.
        if (evt.isCancel()) {
            return;
        }
        String key = evt.getItemKey();
        long projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue()); //项目Id
        switch (key) {
            case "bar_negotiatesum": // 打开议价单汇总（同项目）
                // The summary list opens only for a positive project id; otherwise the click does
                // nothing.
                if (projectId > 0) {
                    QFilter filter = new QFilter("project", "=", projectId); // 项目=当前项目
                    OpenFormUtils.openListPage(this.getView(), "src_negotiatebill", ShowType.MainNewTabPage, null, filter, null); // 打开议价单列表
                }
                break;
            case "viewnegbill":// 查看议价单
                // Opens an existing negotiation bill in edit status; when none exists, a message
                // is shown and the click is cancelled.
                DynamicObject negBill = SrcNegotiateUtil.getNegBillObj(this.getModel().getDataEntity(), false);
                if (null != negBill) {
                    OpenFormUtil.openBillPage(this.getView(), "src_negotiatebill", negBill.getPkValue(), BillOperationStatus.EDIT, ShowType.MainNewTabPage, null, null);
                } else {
                    this.getView().showMessage(ResManager.loadKDString("请先添加议价单。", "SrcCompareEdit_2", "scm-src-formplugin", new Object[]{}));
                    evt.setCancel(true);
                }
                break;
            case "bar_audit":
                // Looks for this project's negotiation bills whose isquotebidopen is "0". Finding
                // even one, e.g. a single unopened bill, shows a tip and cancels the audit click.
                DynamicObjectCollection purlistCols = QueryServiceHelper.query("src_negotiatebill",
                        "id,project.id,isquotebidopen",
                        new QFilter[] {new QFilter("project.id", "=", projectId).and("isquotebidopen", "=", "0") });
                if (purlistCols.size() > 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("该项目存在未议标开标的议价单,不允许提交。", "SrcCompareEdit_1", "scm-src-formplugin", new Object[]{}));
                    evt.setCancel(true);
                    return;
                }
                break;
            case "notify":
                this.getView().showConfirm(ResManager.loadKDString("将通知相关人员进行利益关系澄清，是否继续？", "SrcCompareEdit_3", "scm-src-formplugin", new Object[]{}), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("notify"));
                // The click is always cancelled; the real work runs in confirmCallBack under the
                // "notify" callback id once the user answers.
                evt.setCancel(true);
                break;
            case "todotask":// 待办任务
                QFilter qFilter = new QFilter("project", "=", projectId);
                OpenFormUtils.openListPage(this.getView(), "src_memberclarify", ShowType.MainNewTabPage, null, qFilter, null);
                break;
        }
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        long projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue()); //项目Id
        AbstractOperate operate = (AbstractOperate) evt.getSource();
        String opKey = operate.getOperateKey();
        switch (opKey) {
            // Opening the result page does not cancel the operation itself.
            case "bidresult":// 开标结果查看
                SrcBidAssessUtils.openBidAssessResult(this.getView());
                break;
            case "score": // 评分
                // Filters the scorer task list on "id" equal to the project id, and shows it
                // unfiltered when the project id is not positive.
                if (projectId > 0) {
                    QFilter qFilter = new QFilter("id", "=", projectId);
                    OpenFormUtils.openListPage(this.getView(), "src_scorertask", ShowType.MainNewTabPage, null, qFilter,null);
                } else {
                    OpenFormUtils.openListPage(this.getView(), "src_scorertask", ShowType.MainNewTabPage, null, null,null);
                }
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        long projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue()); //项目Id
        // Only the scorehelper branch fills this map.
        Map<String, Object> paramMap = new HashMap<>(4);
        switch (opKey) {
            case "compare": // 打开比较页面
                QFilter proFilter = new QFilter("project", "=", projectId);
                OpenFormUtils.openListPage(this.getView(), "src_analysetool", ShowType.MainNewTabPage, SrcAnalyFacade.getFormShowPara(projectId), proFilter, null);
                break;
            case "answer":
                PdsQuestionFacade.openQuestionList(this.getView(), this.getModel(), "src_question", true);
                break;
            case "save":
            case "submit":
                // 保存后自动计算开评标计算（仅自定义的情况下）
                if (this.getModel().getDataEntity().getBoolean("ismanualscore")) {
                    SrcBidOpenFacade.synthCalculate(this.getView().getEntityId(), projectId);
                    // 并刷新页面
                    this.getView().invokeOperation("refresh");
                }
                break;
            case "recalculate":
                // 刷新页面
                this.getView().invokeOperation("refresh");
                break;
            case "scorehelper"://打开评分辅助界面
                // A failed scorehelper operation opens nothing; the project is passed only when
                // its id is positive.
                if(!result.isSuccess()){
                    break;
                }

                if (projectId > 0) { // 项目Id有效时传值
                    paramMap.put("project", projectId);
                }
                OpenFormUtils.openDynamicPage(this.getView(), "src_scoreassist", ShowType.MainNewTabPage, paramMap,null);
                break;

        }
    }


    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String key = evt.getCallBackId();
        switch (key) {
            case "notify":
                // Any answer other than Yes aborts, as does a zero project id.
                if (evt.getResult() != MessageBoxResult.Yes) {
                    return;
                }
                long projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
                if (projectId == 0) {
                    return;
                }
                Map<String, Object> notifyMap = SrcClarifyUtils.notifyAllMember(this.getView(), projectId, "src_project_man"); // 通知所有相关人员
                // The utility reports success under "succed" and its text under "message"; only
                // success triggers a refresh.
                if ((Boolean) notifyMap.get("succed")) {
                    this.getView().showSuccessNotification(notifyMap.get("message").toString());
                    this.getView().invokeOperation("refresh");
                } else {
                    this.getView().showTipNotification(notifyMap.get("message").toString());
                }
                break;
        }
    }


}

/*
 * Handles the bid assessment workbench menu, toolbar operations and confirm dialog, each keyed on
 * the bill's primary key used as the project id. Notifying members is a two-step flow:
 * beforeItemClick shows a confirm with callback id "notify" and cancels the click, then
 * confirmCallBack sends the notification and refreshes on success. Other keys open related lists,
 * bills or pages, save the embedded bid-open component, or, in afterDoOperation, open the score
 * assistant only after a successful operation.
 */
package kd.scm.src.formplugin.edit;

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
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.question.PdsQuestionFacade;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SrcClarifyUtils;
import kd.scm.pds.formplugin.edit.PdsBillCompTplEdit;
import kd.scm.src.common.util.SrcBidAssessUtils;
import kd.scm.src.common.util.SrcComponentUtil;

/**
 * @description 标书评审工作台插件
 */
public class SrcBidAssesEdit extends PdsBillCompTplEdit {

	/**
	 * 监听菜单事件
	 * 
	 * @param evt
	 */
	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) {
		String key = evt.getItemKey();
		// The bill's primary key serves as the project id for every filter here.
		final long projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
		switch (key) {
		case "notify":
			this.getView().showConfirm(ResManager.loadKDString("将通知相关人员进行利益关系澄清，是否继续？",
					"SrcBidAssesEdit_4", "scm-src-formplugin", new Object[0]), MessageBoxOptions.OKCancel,
					new ConfirmCallBackListener("notify"));
			// The click is cancelled so the notification only runs from confirmCallBack after the
			// user answers.
			evt.setCancel(true);
			break;
		case "bar_allopen":
		case "bar_tecopen":
			// Both open buttons first save the embedded src_bidopen_open component when it is
			// present.
			IFormView compView = SrcComponentUtil.getComponentView(this.getView(), "src_bidopen_open");
			if (Objects.nonNull(compView)) {
				compView.invokeOperation("save");
			}
			break;
		case "todotask":
			// The member clarification list shows only rows for this project.
			QFilter qFilter = new QFilter("project", "=", projectId);
			OpenFormUtils.openListPage(this.getView(), "src_memberclarify", ShowType.MainNewTabPage, null,
					qFilter, null);
			break;
		default:
			break;
		}
	}

	/**
	 * 监听工具栏按钮事件
	 * 
	 * @param evt
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		final long projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
		final String opKey = ((AbstractOperate) evt.getSource()).getOperateKey();
		switch (opKey) {
		case "purlist":
			QFilter qFilter = new QFilter("project", "=", projectId);
			// Only rows with a supplier set and an entry status above the TOQUOTE value are
			// listed.
			qFilter.and("supplier", ">", 0);
			qFilter.and("entrystatus", ">", ProjectStatusEnums.TOQUOTE.getValue());
			OpenFormUtils.openListPage(this.getView(), "src_supplierpurlist",
					ShowType.MainNewTabPage, null, qFilter, null);
			break;
			
		case "bidresult"://查看评标记录
			SrcBidAssessUtils.openBidAssessResult(this.getView());
			break;	
		default:
			break;
		}
	}

	/**
	 * 监听对话框事件
	 * 
	 * @param evt
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent evt) {
		super.confirmCallBack(evt);
		String key = evt.getCallBackId();
		switch (key) {
		case "notify":
			// Only a Yes result goes on to notify.
			if (evt.getResult() != MessageBoxResult.Yes) {
				return;
			}
			long projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
			// A record with no primary key (0) has no project, so no notification is sent.
			if (projectId == 0) {
				return;
			}
			Map<String, Object> notifyMap = SrcClarifyUtils.notifyAllMember(this.getView(), projectId,
					"src_project_man");
			// The result map carries "succed" and "message"; on failure the tip is shown and the
			// view is not refreshed.
			if ((Boolean) notifyMap.get("succed")) {
				this.getView().showSuccessNotification(notifyMap.get("message").toString());
			} else {
				this.getView().showTipNotification(notifyMap.get("message").toString());
				return;
			}
			this.getView().invokeOperation("refresh");
			break;
		default:
			break;
		}

	}

	/**
	 * 监听工具栏按钮操作后事件
	 * 
	 * @param args
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		final OperationResult result = args.getOperationResult();
		final long projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
		Map<String, Object> paramMap = new HashMap<String, Object>(4);
		final String opKey = args.getOperateKey();
		switch (opKey) {
		case "aptitude":
			// The qualification audit bill opens in edit mode for the same primary key as this
			// project.
			OpenFormUtils.openBillPage(this.getView(), "src_aptitudeaudit",
					this.getModel().getDataEntity().getPkValue(), BillOperationStatus.EDIT,
					ShowType.MainNewTabPage, null, null);
			break;
		case "answer":
			PdsQuestionFacade.openQuestionList(this.getView(), this.getModel(),
					"src_question", true);
			break;
		case "scorehelper":
			// The score assistant opens only after the operation itself succeeded.
			if (!result.isSuccess()) {
				break;
			}
			// The project parameter is passed only for a positive id; otherwise the page opens
			// without it.
			if (projectId > 0) {
				paramMap.put("project", projectId);
			}
			OpenFormUtils.openDynamicPage(this.getView(), "src_scoreassist", ShowType.MainNewTabPage, paramMap, null);
			break;
		default:
			break;
		}

	}
}

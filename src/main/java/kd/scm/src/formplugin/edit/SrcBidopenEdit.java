/*
 * Handles the project bill's operations and toolbar items. After "answer" or "aptitude" it opens
 * the question list, or the qualification audit bill under this bill's primary key. Toolbar items
 * open the comparison scheme list or the member clarification list filtered to this project. The
 * "notify" item asks for confirmation first, and confirmCallBack then notifies all members and
 * refreshes. Items that need an id are blocked while the primary key converts to 0.
 */
package kd.scm.src.formplugin.edit;

import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.question.PdsQuestionFacade;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SrcClarifyUtils;

public class SrcBidopenEdit extends AbstractBillPlugIn {

	/**
	 * Item key of the comparison scheme toolbar entry.
	 */
	private static final String PARITYSCHEME = "parityscheme";

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		switch (operateKey) {
			case "answer":
				// 项目答疑
				PdsQuestionFacade.openQuestionList(this.getView(), this.getModel(), "src_question", true);
				break;
			case "aptitude":
				// 打开资格审查单
				OpenFormUtils.openBillPage(this.getView(), "src_aptitudeaudit", this.getModel().getDataEntity().getPkValue(), BillOperationStatus.EDIT, ShowType.MainNewTabPage,
						null, null);
				break;
			default:
				break;
		}
	}

	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) {
		// A click already cancelled by an earlier handler is left alone.
		if (evt.isCancel())
			return;
		String key = evt.getItemKey();
		long projectId = 0L;
		switch (key) {
		// 比价方案
			case PARITYSCHEME:
				long billId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
				// A primary key that converts to 0 means no saved bill, so the click is cancelled.
				// The list below opens without a filter, so the id serves only as this gate.
				if (billId == 0L) {
					evt.setCancel(true);
					return;
				}
				OpenFormUtils.openListPage(this.getView(), "src_pattern", ShowType.MainNewTabPage, null, null, null);
				break;
			case "notify":
				// 通知相关人员进行利益关系澄清
				this.getView().showConfirm(ResManager.loadKDString("将通知相关人员进行利益关系澄清，是否继续？", "SrcBidopenEdit_0", "scm-src-formplugin", new Object[0]), MessageBoxOptions.OKCancel,
						new ConfirmCallBackListener("notify"));
				// The click is always cancelled. The actual notification runs only in
				// confirmCallBack under the callback id "notify".
				evt.setCancel(true);
				break;
			case "todotask":
				projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
				if (projectId == 0L) {
					evt.setCancel(true);
					return;
				}
				// Limits the clarification list to records whose project equals this bill's id.
				QFilter qFilter = new QFilter("project", "=", projectId);
				OpenFormUtils.openListPage(this.getView(), "src_memberclarify", ShowType.MainNewTabPage, null, qFilter, null);
				break;
			default:
				break;
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent evt) {
		super.confirmCallBack(evt);
		// Any answer other than Yes ends here for every callback id.
		if (evt.getResult() != MessageBoxResult.Yes)
			return;
		String key = evt.getCallBackId();
		switch (key) {
			case "notify":
				long projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
				if (projectId == 0L) {
					return;
				}
				Map<String, Object> notifyMap = SrcClarifyUtils.notifyAllMember(this.getView(), projectId, "src_project_reference");
				// The util returns a map with "succed" and "message". On success the view
				// refreshes to show the new notification state; on failure only a tip is shown.
				if ((Boolean) notifyMap.get("succed")) {
					this.getView().showSuccessNotification(notifyMap.get("message").toString());
					this.getView().invokeOperation("refresh");
				} else {
					this.getView().showTipNotification(notifyMap.get("message").toString());
				}
				break;
			default:
				break;
		}
	}
}

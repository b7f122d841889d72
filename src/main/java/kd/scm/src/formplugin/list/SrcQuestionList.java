/*
 * List of sourcing questions (src_question) that sends toolbar operations on to follow-up bills.
 * setFilter adds an extension filter and keeps only rows linked to a project. beforeDoOperation
 * checks a reply through PdsQuestionFacade. After a successful operation, afterDoOperation opens a
 * query, reply, clarify or price clarify bill for the selected rows, each with a close callback
 * keyed by the operation. When a query, reply or clarify page closes, closedCallBack refreshes the
 * list. Clicking the project number link runs the same reply check and, on success, opens the
 * reply bill directly.
 */
package kd.scm.src.formplugin.list;

import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.question.PdsQuestionContext;
import kd.scm.pds.common.question.PdsQuestionFacade;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

public class SrcQuestionList extends AbstractListPlugin {

	@Override
	public void setFilter(SetFilterEvent evt) {
		super.setFilter(evt);
		List<QFilter> qFilterList = evt.getQFilters();
		// The extension filter comes from the pds_extfilter configuration for src_question and the
		// current view.
		QFilter extFilter = ExtFilterUtils.getExtQFilters("pds_extfilter", "src_question", this.getView(), null);
		qFilterList.add(extFilter);

		// A project id greater than 0 drops questions that have no linked project, for example
		// those with project id 0.
		QFilter qfilter = new QFilter("project", ">", 0l);
		qFilterList.add(qfilter);
	}

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs hyperClick) {
		super.billListHyperLinkClick(hyperClick);
		String fieldName = hyperClick.getFieldName();
		// 点击项目号时，校验通过则直接打开回复单
		if ("project_billno".equals(fieldName)) {
			Map<String, Object> paramMap = PdsCommonUtils.getSelectPrimaryKeysMap(this.getView());
			// This is the same check replyVerify runs before the reply operation. Here a failure
			// shows no message and lets the default link handling go ahead.
			PdsQuestionContext context = PdsQuestionFacade.replySelectVerify("src_question", paramMap);
			if (context.isSucced()) {
				String opKey = "reply";
				reply(opKey);
				// Cancelling after the reply page is opened stops the default hyperlink handling
				// from also opening a page.
				hyperClick.setCancel(true);
			}
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		String opKey = ((AbstractOperate) args.getSource()).getOperateKey();
		switch (opKey) {
		case "reply":
			replyVerify(args);
			break;
		default:
			break;
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String opKey = args.getOperateKey();
		OperationResult result = args.getOperationResult();
		// A null result skips every case, as does a failed one, so follow-up bills open only after
		// a successful operation.
		if (null != result && result.isSuccess()) {
			switch (opKey) {
			case "query":
				query(opKey);
				break;
			case "reply":
				reply(opKey);
				break;
			case "clarify":
				clarify(opKey);
				break;
			case "priceclarify":
				priceClarify(opKey);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		super.closedCallBack(evt);
		String actionId = evt.getActionId();
		// The action id is the opKey given to each CloseCallBack. Only these three refresh; a
		// closing price clarify page falls to the default case and does not refresh.
		switch (actionId) {
		case "query":
		case "reply":
		case "clarify":
			this.getView().invokeOperation("refresh");
			break;
		default:
			break;
		}
	}

	/**
	 * 回复单校验
	 * 
	 * @param args
	 */
	private void replyVerify(BeforeDoOperationEventArgs args) {
		Map<String, Object> paramMap = PdsCommonUtils.getSelectPrimaryKeysMap(this.getView());
		PdsQuestionContext context = PdsQuestionFacade.replySelectVerify("src_question", paramMap);
		// On failure the reply operation is cancelled and the context's message is shown to the
		// user.
		if (!context.isSucced()) {
			args.setCancel(true);
			this.getView().showMessage(context.getMessage().toString());
		}
	}

	/**
	 * 添加疑问操作，打开疑问单
	 * 
	 * @param opKey
	 */
	private void query(String opKey) {
		// Bill id 0 with ADDNEW opens a new query bill. The map of selected primary keys is passed
		// to it as custom parameters.
		OpenFormUtils.openBillPage(this.getView(), "src_query", 0, BillOperationStatus.ADDNEW,
				ShowType.MainNewTabPage, PdsCommonUtils.getSelectPrimaryKeysMap(this.getView()),
				new CloseCallBack(this, opKey));
	}

	/**
	 * 澄清操作，打开澄清单
	 * 
	 * @param opKey
	 */
	private void clarify(String opKey) {
		OpenFormUtils.openBillPage(this.getView(), "src_clarify", 0, BillOperationStatus.ADDNEW,
				ShowType.MainNewTabPage, PdsCommonUtils.getSelectPrimaryKeysMap(this.getView()),
				new CloseCallBack(this, opKey));
	}

	/**
	 * 回复操作，打开回复单
	 * 
	 * @param opKey
	 */
	@SuppressWarnings("unchecked")
	private void reply(String opKey) {
		Map<String, Object> paramMap = PdsCommonUtils.getSelectPrimaryKeysMap(this.getView());
		// The billid entry is cast to a list of Long. Only its first element is opened, in EDIT
		// status, while the whole map is still passed to the reply bill.
		List<Long> billIds = (List<Long>) paramMap.get("billid");
		OpenFormUtils.openBillPage(this.getView(), "src_reply", billIds.get(0), BillOperationStatus.EDIT,
				ShowType.MainNewTabPage, paramMap, new CloseCallBack(this, opKey));
	}

	/**
	 * 价格澄清操作，打开价格澄清单
	 * 
	 * @param opKey
	 */
	private void priceClarify(String opKey) {
		// Same pattern as query and clarify: a new src_priceclarify bill receives the selected
		// keys. Its close callback action is priceclarify, which closedCallBack does not refresh
		// on.
		OpenFormUtils.openBillPage(this.getView(), "src_priceclarify", 0, BillOperationStatus.ADDNEW,
				ShowType.MainNewTabPage, PdsCommonUtils.getSelectPrimaryKeysMap(this.getView()),
				new CloseCallBack(this, opKey));
	}
}

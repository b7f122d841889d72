package kd.scm.src.formplugin.list;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.mytask.SrcMyTaskContext;
import kd.scm.pds.common.mytask.SrcMyTaskFacade;
import kd.scm.pds.common.util.ListSelectUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 我的任务意见处理
 * 
 */
public class SrcMyTaskHandler extends AbstractListPlugin {

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		String opKey = ((AbstractOperate) evt.getSource()).getOperateKey();
		if (opKey.equals("refresh") || opKey.equals("close") || opKey.equals("modify")) {
			return;
		}
		// Cancelling stops the platform from running the operation itself, because the switch
		// below does the work. Keys not listed in the switch reach default and do nothing at all.
		evt.setCancel(true);

		// The context starts with the view and the selected primary keys; the facade verify
		// methods fill in the verify result, the message and the handle ids.
		Set<Long> selectIds = ListSelectUtils.getListSelectPrimaryKeys(this.getView());
		SrcMyTaskContext context = new SrcMyTaskContext();
		context.setCurrView(this.getView());
		context.setSelectIds(selectIds);

		switch (opKey) {
		case "clarify": {
			clarifyVerify(context);
			break;
		}
		case "signin": {
			signinVerify(context);
			break;
		}
		case "handle": {
			scoreVerify(context);
			break;
		}
		case "entrust": {
			entrustVerify(context);
			break;
		}
		case "terminate": {
			terminateVerify(context);
			break;
		}
		case "reupdate": {
			reUpdateUsers(context);
			break;
		}
		case "encrypt": {
			// Only the first selected row is used: its primary key is resolved to a project, and
			// the detail list is filtered to that project.
			if (evt.getListSelectedData().isEmpty()) {
				this.getView().showTipNotification(ResManager.loadKDString("请至少选择一个任务。", "SrcMyTaskHandler_SelectTaskTip", "scm-src-formplugin", new Object[0]));
				break;
			}
			OpenFormUtils.openListPage(this.getView(), "pds_encryptdetail", ShowType.MainNewTabPage, null,
					getProjectQFilter(evt.getListSelectedData().get(0).getPrimaryKeyValue()),
					null);
			break;
		}
		case "encrypttask": {//定制加密任务按钮
			// No filter is passed, so the detail list opens unrestricted.
			OpenFormUtils.openListPage(this.getView(), "pds_encryptdetail", ShowType.MainNewTabPage, null,
					null,
					null);
			break;
		}
		case "bidopen": {
			if (evt.getListSelectedData().isEmpty()) {
				this.getView().showTipNotification(ResManager.loadKDString("请至少选择一个任务。", "SrcMyTaskHandler_SelectTaskTip", "scm-src-formplugin", new Object[0]));
				break;
			}
			OpenFormUtils.openListPage(this.getView(), "pds_bidopendetail", ShowType.MainNewTabPage, null,
					getProjectQFilter(evt.getListSelectedData().get(0).getPrimaryKeyValue()),
					null);
			break;
		}
		case "bidopentask": {//定制开标任务按钮
			OpenFormUtils.openListPage(this.getView(), "pds_bidopendetail", ShowType.MainNewTabPage, null,
					null,
					null);
			break;
			}
		case "supencrypttask": {//定制供应商解密任务按钮
			OpenFormUtils.openListPage(this.getView(), "pds_supencryptdetail", ShowType.MainNewTabPage, null,
					null,
					null);
			break;
			}
		case "scoreanalyse": {
			this.openScoreAnalyse(null);
			break;
		}
		case "aptitudeanalyse": {
			// "4" and "7" only take effect when no task is selected, because openScoreAnalyse
			// ignores its argument otherwise.
			this.openScoreAnalyse("4");
			break;
		}
		// 定制资格预审
		case "aptitudeanalyse2": {
			this.openScoreAnalyse("7");
			break;
		}
		case "notify": {
			notifyVerify(context);
			break;
		}
		default:
			break;
		}

	}

	/**
	 * 打开评标|资格预审分析表
	 */
	private void openScoreAnalyse(String baseType) {
		Map<String, Object> paramMap = new HashMap<String, Object>(4);
		// 业务类型和项目ID
		DynamicObject[] mytaskObjs = SrcMyTaskFacade.getSelectMytaskObjs(this.getView());
		// With tasks selected, the baseType argument is ignored, and sets of business types and
		// project ids are passed instead. Without tasks, only basetype is passed, and it is null
		// for the plain "scoreanalyse" key.
		if (null != mytaskObjs && mytaskObjs.length > 0) {
			Set<String> baseTypeSet = SrcMyTaskFacade.getSelectBizTypeSet(mytaskObjs);
			Set<Long> projectIdSet = SrcMyTaskFacade.getSelectProjectIds(mytaskObjs);
			paramMap.put("basetype", baseTypeSet);
			paramMap.put("projectids", projectIdSet);
		} else {
			paramMap.put("basetype", baseType);
		}

		OpenFormUtils.openListPage(this.getView(), "src_scoreanalyse", ShowType.MainNewTabPage, paramMap, null, null);
	}

	@Override
	public void packageData(PackageDataEvent e) {
		// 操作列
		if (e.getSource() instanceof ListOperationColumnDesc
				&& "taskhandleop".equals(((ListOperationColumnDesc) e.getSource()).getKey())) {
			// 根据待办任务,判断哪些操作按钮显示
			Set<String> todoTaskSet = SrcMyTaskFacade.getTodoTaskSet(e.getRowData());
			List<OperationColItem> operationColItems = (List<OperationColItem>) e.getFormatValue();
			for (OperationColItem operationColItem : operationColItems) {
				// 待办任务中没有该操作时,不显示操作按钮
				if (null != todoTaskSet && todoTaskSet.contains(operationColItem.getOperationKey())) {
					operationColItem.setVisible(true);
				} else {
					operationColItem.setVisible(false);
				}
			}
		}

		// The base call runs after the visibility flags are set on the formatted items.
		super.packageData(e);
	}

	/** 弹出回调处理 */
	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		super.closedCallBack(evt);
		// The action id is the one given to CloseCallBack in clarifyVerify or entrustVerify, so
		// closing either modal page refreshes the list.
		String key = evt.getActionId();
		switch (key) {
		case "clarify": {
			// 刷新列表
			this.getView().invokeOperation("refresh");
			break;
		}
		case "entrust": {
			// 刷新列表
			this.getView().invokeOperation("refresh");
			break;
		}
		default:
			break;
		}
	}
	/** 提示信息回调处理 */
	public void confirmCallBack(MessageBoxClosedEvent evt) {
		// Only Cancel stops here; any other result goes on to the handler for that callback id.
		if (MessageBoxResult.Cancel.getValue() == evt.getResult().getValue()) {
			return;
		}
		// The callback id matches the ConfirmCallBackListener id set in signinVerify,
		// terminateVerify or notifyVerify.
		String key = evt.getCallBackId();
		switch (key) {
		case "signin": {
			signinHandle();
			break;
		}
		case "terminate": {
			terminateHandle();
			break;
		}
		case "notify": {
			notifyHandle();
			break;
		}
		default:
			break;
		}
	}

	protected void clarifyVerify(SrcMyTaskContext context) {
		SrcMyTaskFacade.clarifyVerify(context);
		if (context.isVerifyOk()) {
			Map<String, Object> handleIdMap = new HashMap<String, Object>(1);
			// The handle ids from verification reach the modal page as its "id" parameter.
			handleIdMap.put("id", context.getHandleIds());
			OpenFormUtils.openDynamicPage(this.getView(), "pds_benefitclarify", ShowType.Modal, handleIdMap,
					new CloseCallBack(this, "clarify"));
		} else {
			this.getView().showMessage(context.getVerifyMessage());
		}
	}

	protected void entrustVerify(SrcMyTaskContext context) {
		SrcMyTaskFacade.entrustVerify(context);
		if (context.isVerifyOk()) {
			Map<String, Object> handleIdMap = new HashMap<String, Object>(1);
			handleIdMap.put("id", context.getHandleIds());
			OpenFormUtils.openDynamicPage(this.getView(), "pds_entrust", ShowType.Modal, handleIdMap,
					new CloseCallBack(this, "entrust"));
		} else {
			this.getView().showMessage(context.getVerifyMessage());
		}
	}

	protected void scoreVerify(SrcMyTaskContext context) {
		SrcMyTaskFacade.scoreVerify(context);
		if (context.isVerifyOk()) {
			SrcMyTaskFacade.scoreHandle(context);
		} else {
			// A failed check clears the "handle" cache entry before the message is shown.
			this.getPageCache().put("handle", null);
			this.getView().showMessage(context.getVerifyMessage());
		}
	}

	protected void signinVerify(SrcMyTaskContext context) {
		SrcMyTaskFacade.SigninVerify(context);
		if (context.isVerifyOk()) {
			// The handle ids are stored as JSON so that signinHandle can read them back after the
			// confirm box closes. The verify message serves as the confirm prompt.
			this.getPageCache().put("signin", SerializationUtils.toJsonString(context.getHandleIds()));
			this.getView().showConfirm(context.getVerifyMessage(), MessageBoxOptions.OKCancel, null,
					new ConfirmCallBackListener("signin"));
		} else {
			// Clearing the entry makes a later confirm under this id do nothing.
			this.getPageCache().put("signin", null);
			this.getView().showMessage(context.getVerifyMessage());
		}
	}

	protected void notifyVerify(SrcMyTaskContext context) {
		SrcMyTaskFacade.notifyVerify(context);
		if (context.isVerifyOk()) {
			this.getPageCache().put("notify", SerializationUtils.toJsonString(context.getHandleIds()));
			this.getView().showConfirm(context.getVerifyMessage(), MessageBoxOptions.OKCancel, null,
					new ConfirmCallBackListener("notify"));
		} else {
			this.getPageCache().put("notify", null);
			this.getView().showMessage(context.getVerifyMessage());
		}
	}

	protected void signinHandle() {
		// With no cached ids, nothing runs, and the list is not refreshed.
		if (this.getPageCache().get("signin") != null) {
			SrcMyTaskContext context = new SrcMyTaskContext();
			// The JSON written by signinVerify is read back into a set and becomes the handle ids
			// of a fresh context.
			Set<Long> handleIds = (Set<Long>) SerializationUtils.fromJsonString(this.getPageCache().get("signin"),
					HashSet.class);
			context.setHandleIds(handleIds);
			SrcMyTaskFacade.signinHandle(context);
			this.getView().showMessage(context.getHandleMessage());
			// 刷新列表
			this.getView().invokeOperation("refresh");
		}
	}
	protected void notifyHandle() {
		// As with signin, the ids come from the entry that notifyVerify stored.
		if (this.getPageCache().get("notify") != null) {
			SrcMyTaskContext context = new SrcMyTaskContext();
			Set<Long> handleIds = (Set<Long>) SerializationUtils.fromJsonString(this.getPageCache().get("notify"),
					HashSet.class);
			context.setHandleIds(handleIds);
			SrcMyTaskFacade.notifyHandle(context);
			this.getView().showMessage(context.getHandleMessage());
			// 刷新列表
			this.getView().invokeOperation("refresh");
		}
	}

	protected void terminateVerify(SrcMyTaskContext context) {
		SrcMyTaskFacade.terminateVerify(context);
		if (context.isVerifyOk()) {
			this.getPageCache().put("terminate", SerializationUtils.toJsonString(context.getHandleIds()));
			this.getView().showConfirm(context.getVerifyMessage(), MessageBoxOptions.OKCancel, null,
					new ConfirmCallBackListener("terminate"));
		} else {
			this.getPageCache().put("terminate", null);
			this.getView().showMessage(context.getVerifyMessage());
		}
	}

	protected void terminateHandle() {
		// As with signin, the ids come from the entry that terminateVerify stored; a missing entry
		// skips the whole step.
		if (this.getPageCache().get("terminate") != null) {
			SrcMyTaskContext context = new SrcMyTaskContext();
			Set<Long> handleIds = (Set<Long>) SerializationUtils.fromJsonString(this.getPageCache().get("terminate"),
					HashSet.class);
			context.setHandleIds(handleIds);
			SrcMyTaskFacade.terminateHandle(context);
			this.getView().showMessage(context.getHandleMessage());
			// 刷新列表
			this.getView().invokeOperation("refresh");
		}
	}

	/** 重置用户分组和人员 */
	protected void reUpdateUsers(SrcMyTaskContext context) {
		if (null == context.getSelectIds() || context.getSelectIds().size() == 0) {
			this.getView().showTipNotification(ResManager.loadKDString("请至少选择一个任务进行重置。", "SrcMyTaskHandler_0", "scm-src-formplugin", new Object[0]));
			return;
		}
		// The selected keys are used directly as handle ids to load the task objects.
		DynamicObject[] myTaskObjs = SrcMyTaskFacade.getMyTaskByHandleIds(context.getSelectIds());
		// 按项目分组处理 （项目维度）
		Map<Long, List<DynamicObject>> maTaskMap = Arrays.asList(myTaskObjs).stream()
				.collect(Collectors.groupingBy(e -> e.getLong("project.id")));
		// 遍历重新设置分组人员信息
		DynamicObjectCollection rows;
		for (Map.Entry<Long, List<DynamicObject>> entry : maTaskMap.entrySet()) {
			rows = new DynamicObjectCollection();
			rows.addAll(entry.getValue());
			SrcMyTaskFacade.setBizRoleUsers(entry.getKey(), rows);
		}
		// All tasks are saved in one call, after every project group has been updated.
		PdsCommonUtils.saveDynamicObjects(myTaskObjs);
		// 刷新列表
		this.getView().invokeOperation("refresh");
	}
	/** 获取过滤项目的QFilter */
	private QFilter getProjectQFilter(Object entryId) {
		// The entry id is the primary key of the selected row, looked up in src_memberclarify to
		// find its project.
		QFilter qFilter = new QFilter("id", "=", PdsCommonUtils.object2Long(entryId));
		DynamicObject row = QueryServiceHelper.queryOne("src_memberclarify", "project.id", qFilter.toArray());
		// If no row is found, projectId stays 0, and the returned filter is project = 0.
		long projectId = 0;
		if (null != row) {
			projectId = row.getLong("project.id");
		}
		return new QFilter("project", "=", projectId);
	}
}

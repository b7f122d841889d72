/*
 * Runs a project member page. On load it caches the parent view by page id and marks each member
 * row online or offline from the bidder user's current sessions. When the page is opened from
 * "src_bidpublish", it also hides the toolbar and locks the row fields. Before an operation it
 * turns "usualuser" and "notify" into custom actions. On submit it removes rows without a bidder
 * and passes the bizrole users to the parent project. After a successful save or submit it creates
 * task records for the "src_project_reference" component; save then refreshes the page, and submit
 * adds the members to the usual-user list.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.session.SessionQuery;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.mytask.SrcMyTaskContext;
import kd.scm.pds.common.mytask.SrcMyTaskFacade;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SrcClarifyUtils;
import kd.scm.src.common.util.SrcAppCache;
import kd.scm.src.common.util.SrcUsualUserUtils;

import org.apache.commons.lang3.StringUtils;

public class SrcProjectMemberJoinEdit extends AbstractBillPlugIn {
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		SrcAppCache.put("projectMember", this.getView().getPageId(), getView().getParentView());
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String fieldKey = e.getProperty().getName();
		switch (fieldKey) {
		case "bidder":
			// Only the first changed row is used, so the user details for that row are filled from
			// its new bidder.
			SrcUsualUserUtils.getUserInfo(this.getView(), e.getChangeSet()[0].getRowIndex());
			break;
		default:
			break;
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		IFormView parentView = this.getView().getParentView();
		if (null != parentView) {
			String entityId = parentView.getEntityId();
			// 业务人员是否在线
			DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
			// The online flags are written between beginInit and endInit, so they load as initial
			// data rather than user edits, and the grid is repainted afterwards.
			this.getModel().beginInit();
			for (int i = 0; i < rows.size(); i++) {
				String userId = rows.get(i).getString("bidder.id");
				// A user counts as online when the account returns at least one session for that
				// user id; a null or empty list gives false.
				List<String> sessions = SessionQuery.getUserSessions(RequestContext.get().getAccountId(), userId);
				if (sessions != null && sessions.size() != 0) {
					this.getModel().setValue("isonline", true, i);
				} else {
					this.getModel().setValue("isonline", false, i);
				}
			}
			this.getModel().endInit();
			this.getView().updateView("entryentity");
			if ("src_bidpublish".equals(entityId)) {
				this.getView().setVisible(Boolean.FALSE, "advcontoolbarap");
				for (int i = 0; i < rows.size(); i++) {
					this.getView().setEnable(Boolean.FALSE, i, "bizrole", "bidder", "position", "dept", "phone", "email",
							"note");
				}
			}
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
		IFormView parentView = this.getView().getParentView();
		// Without a parent view none of the handling below runs, including the row cleanup on
		// submit.
		if (parentView == null) {
			return;
		}
		switch (operateKey) {
		case "usualuser":
			long billId = SrcUsualUserUtils.getBillId(this.getView().getEntityId());
			// A bill id of zero or less means there is no usual-user bill, so nothing opens, but
			// the operation is still cancelled.
			if (billId > 0) {
				OpenFormUtils.openBillPage(this.getView(), "src_usualuser", billId, BillOperationStatus.EDIT,
						ShowType.Modal, null, null);
			}
			args.setCancel(true);
			break;
		case "notify":
			// Members are notified only on the "src_project_reference" page; on success the page
			// is refreshed, and on any other entity the button only cancels.
			if (Objects.equals(this.getView().getEntityId(), "src_project_reference")) {
				Map<String, Object> notifyMap = SrcClarifyUtils.notifyAllMember(getView(),
						PdsCommonUtils.object2Long(
								this.getView().getParentView().getModel().getDataEntity().getPkValue()),
						this.getView().getEntityId());
				this.getView().showTipNotification(notifyMap.get("message").toString());
				if ((Boolean) notifyMap.get("succed")) {
					this.getView().invokeOperation("refresh");
				}
			}
			args.setCancel(true);
			break;
		case "submit":
			// Submit removes empty rows and then sets the bizrole users, with no duplicate check;
			// save does no cleanup here.
			this.deleteInvalidRows(this.getModel().getDataEntity(true));
			SrcMyTaskFacade.setBizRoleUsers(
					SrmCommonUtil.getPkValue(this.getView().getParentView().getModel().getDataEntity()),
					this.getModel().getEntryEntity("entryentity"));
			break;
		default:
			break;
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operateKey = args.getOperateKey();
		IFormView parentView = this.getView().getParentView();
		if (parentView == null) {
			return;
		}
		// Follow-up work runs only when an operation result exists and reports success.
		if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
			return;
		}
		switch (operateKey) {
		case "save":
			// 生成我的任务
			this.createMyTaskByReference();
			// Save refreshes the page after creating tasks; submit adds the members to the
			// usual-user list instead.
			this.getView().invokeOperation("refresh");
			break;
		case "submit":
			// 生成我的任务
			this.createMyTaskByReference();
			SrcUsualUserUtils.addToUsualUser(this.getView());
			break;
		default:
			break;
		}
	}

	private void createMyTaskByReference() {
		// The context carries this view, the parent project's id and the component key that task
		// creation works from.
		SrcMyTaskContext context = new SrcMyTaskContext();
		context.setCurrView(this.getView());
		context.setProjectId(PdsCommonUtils.object2Long(
				this.getView().getParentView().getModel().getDataEntity().getPkValue()));
		context.setCompkey("src_project_reference");
		SrcMyTaskFacade.createMyTaskByReference(context);
	}

	/**
	 * @param billObj
	 * @description 删除表体无效的分录行
	 */
	private void deleteInvalidRows(DynamicObject billObj) {
		DynamicObjectCollection rows = billObj.getDynamicObjectCollection("entryentity");
		if (CollectionUtils.isEmpty(rows)) {
			return;
		}
		long projectId = Long.parseLong(billObj.getString("parentid"));
		Iterator<DynamicObject> iterator = rows.iterator();
		DynamicObject obj;
		while (iterator.hasNext()) {
			obj = iterator.next();
			// A row is removed when its bidder reads as an empty string; every kept row gets the
			// project id parsed from parentid.
			if (StringUtils.isEmpty(obj.getString("bidder"))) {
				iterator.remove();
				continue;
			}
			obj.set("project_id", projectId);
		}
		// The refresh removes deleted rows from the grid before submit goes on.
		this.getView().updateView();
	}
}

/*
 * Handles the member page of a sourcing project. It caches the parent view under this page id,
 * cleans and checks member rows before save and submit, and turns the "usualuser" and "notify"
 * buttons into custom actions that cancel the standard operation. On submit, rows without a bidder
 * are removed. Rows that repeat the same bizrole, bidder and entrystatus block the operation;
 * otherwise the bizrole users are passed to the parent project's task data. After a successful
 * submit, the members are added to the usual-user list. When the page is opened from
 * "src_bidpublish", the toolbar is hidden and the member fields are locked.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.mytask.SrcMyTaskFacade;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SrcClarifyUtils;
import kd.scm.src.common.util.SrcAppCache;
import kd.scm.src.common.util.SrcUsualUserUtils;

/**
 * 采购寻源 成员组件页面
 */
public class SrcProjectMemberAssEdit extends AbstractBillPlugIn {

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// The parent view is stored under this page's id, so code that has only the page id can
		// reach the project view.
		SrcAppCache.put("projectMember", this.getView().getPageId(), getView().getParentView());
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOerationEvent) {
		super.beforeDoOperation(beforeDoOerationEvent);
		String operateKey = ((AbstractOperate) beforeDoOerationEvent.getSource()).getOperateKey();
		switch (operateKey) {
		case "save":
			// Save only removes empty rows and stamps the project id; it runs no duplicate check.
			this.deleteAndSetProjectId(this.getModel().getDataEntity(true));
			break;
		case "submit":
			this.deleteAndSetProjectId(this.getModel().getDataEntity(true));
			Map<String, Object> resultMap = PdsCommonUtils.isRepeatForEntry(
					this.getModel().getEntryEntity("entryentity"), "bizrole", "bidder", "entrystatus");
			// The result map carries a "succed" flag and a "message"; on failure the submit is
			// cancelled with that message and the task update below is skipped.
			if (!(Boolean) resultMap.get("succed")) {
				beforeDoOerationEvent.setCancel(true);
				beforeDoOerationEvent.setCancelMessage(resultMap.get("message").toString());
				break;
			}
			// Bizrole users are set from the rows already cleaned above, keyed by the parent
			// project's primary key.
			SrcMyTaskFacade.setBizRoleUsers(
					SrmCommonUtil.getPkValue(this.getView().getParentView().getModel().getDataEntity()),
					this.getModel().getEntryEntity("entryentity"));
			break;
		case "usualuser":
			long billId = SrcUsualUserUtils.getBillId(this.getView().getEntityId());
			// A bill id of zero or less means there is no usual-user bill for this entity, so
			// nothing opens, but the operation is still cancelled.
			if (billId > 0) {
				OpenFormUtils.openBillPage(this.getView(), "src_usualuser", billId, BillOperationStatus.EDIT,
						ShowType.Modal, null, null);
			}
			beforeDoOerationEvent.setCancel(true);
			break;
		case "notify":
			IFormView parentView = this.getView().getParentView();
			if (parentView == null) {
				return;
			}
			// Members are notified only on the "src_project_man" page; on success the page is
			// refreshed so it shows the new state, and on any other entity the button only
			// cancels.
			if (Objects.equals(this.getView().getEntityId(), "src_project_man")) {
				Map<String, Object> notifyMap = SrcClarifyUtils.notifyAllMember(getView(),
						PdsCommonUtils.object2Long(this.getView().getParentView().getModel().getDataEntity()
								.getPkValue()),
						this.getView().getEntityId());
				this.getView().showTipNotification(notifyMap.get("message").toString());
				if ((Boolean) notifyMap.get("succed")) {
					this.getView().invokeOperation("refresh");
				}
			}
			beforeDoOerationEvent.setCancel(true);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		super.afterDoOperation(evt);
		String key = ((AbstractOperate) evt.getSource()).getOperateKey();
		switch (key) {
		case "submit":
			if (evt.getOperationResult() != null && evt.getOperationResult().isSuccess()) {
				SrcUsualUserUtils.addToUsualUser(this.getView());
			}
			break;
		default:

			break;
		}

	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String fieldKey = e.getProperty().getName();
		switch (fieldKey) {
		case "bidder":
			// Only the first entry of the change set is used, so that row's user details are
			// filled from the chosen bidder.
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
			if ("src_bidpublish".equals(entityId)) {
				this.getView().setVisible(Boolean.FALSE, "advcontoolbarap");
				DynamicObjectCollection entryCols = this.getModel().getEntryEntity("entryentity");
				// Fields are disabled row by row, so every existing member row becomes read-only.
				for (int i = 0, l = entryCols.size(); i < l; i++) {
					this.getView().setEnable(Boolean.FALSE, i, "bizrole", "bidder", "position", "dept", "phone", "email",
							"note");
				}
			}
		}
	}

	/**
	 * 
	 * @description 删除表体无效的分录行
	 * @param billObj:预处理对象
	 */
	private void deleteAndSetProjectId(DynamicObject billObj) {
		DynamicObjectCollection rows = billObj.getDynamicObjectCollection("entryentity");
		if (rows == null || rows.size() == 0) {
			return;
		}
		// parentid holds the project id as text; it is parsed once and written to project_id on
		// every row that is kept.
		long projectId = Long.parseLong(billObj.getString("parentid"));
		Iterator<DynamicObject> ite = rows.iterator();
		DynamicObject obj;
		while (ite.hasNext()) {
			obj = ite.next();
			// A row is removed when its bidder is empty or has id 0; removal goes through the
			// iterator so the collection can shrink while the loop runs.
			if (obj.getDynamicObject("bidder") == null || obj.getLong("bidder.id") == 0) {
				ite.remove();
				continue;
			}
			obj.set("project_id", projectId);
		}
		// The view is refreshed so removed rows leave the grid before the operation continues.
		this.getView().updateView();
	}

}

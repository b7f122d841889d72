/*
 * Embedded editor for a bid-document entry that lives under a parent bill and acts only when a
 * parent view exists. A "batch" operation opens a modal batch page, and closedCallBack rebuilds
 * the entry from the rows it returns. "submit" stamps the parent's primary key into every row's
 * project field. "biddoc" opens the tool page for the selected row, and "createpdf" hands the
 * entry to the PDF helper. getParamMap supplies project, bill id and parent entity id to both
 * pages.
 */
package kd.scm.src.formplugin.edit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsReportUtils;

public class SrcBidDocTplEdit extends AbstractBillPlugIn {

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		String operationKey = ((AbstractOperate) evt.getSource()).getOperateKey();
		IFormView parentView = this.getView().getParentView();
		// Every case reads the parent's data, so no operation is handled when the form is not
		// opened from a parent.
		if (parentView == null)
			return;
		switch (operationKey) {
		case "batch":
			// The action id "batch" is what closedCallBack matches to pick up the rows the batch
			// page returns.
			CloseCallBack closeCallBack = new CloseCallBack(this, "batch");
			OpenFormUtils.openDynamicPage(this.getView(), "src_biddoc_batch", ShowType.Modal, getParamMap(),
					closeCallBack);
			break;
		case "submit":
			String entityId = parentView.getEntityId();
			// The project value is written only when the parent is one of these two entity types;
			// other parents submit rows unchanged.
			if(Objects.equals(entityId,"src_project")||Objects.equals(entityId,"src_biddoc")) {
				setEntryData();
			}
			break;
		case "biddoc":
			Map<String, Object> paramMap = getParamMap();
			// The tool page opens only if a row is selected; getCurrentRowInfo then adds
			// "currentrow" to the same map.
			if (getCurrentRowInfo(paramMap)) {
				OpenFormUtils.openDynamicPage(this.getView(), "pds_biddoctool", ShowType.MainNewTabPage, paramMap,
						new CloseCallBack(this, "biddoc"));
			}
			break;
		case "createpdf":
			PdsReportUtils.openCreatePdf(this.getView(), true, "entryentity");
			break;
		default:
			break;
		}
	}

	private Map<String, Object> getParamMap() {
		Map<String, Object> paramMap = new HashMap<>();
		IFormView parentView = this.getView().getParentView();
		DynamicObject billObj = parentView.getModel().getDataEntity();
		if (billObj != null) {
			// For a bill that is not the project itself, the project comes from its "project"
			// field; for a project bill the bill's own key is the project.
			if (PdsCommonUtils.isNotProjectBill(parentView.getEntityId())) {
				paramMap.put("project", SrmCommonUtil.getPkValue(billObj.getDynamicObject("project")));
			} else {
				paramMap.put("project", billObj.getPkValue());
			}
			paramMap.put("billid", billObj.getPkValue());
			paramMap.put("entityname", parentView.getEntityId());
		}
		// If the parent has no data entity, the map is returned empty.
		return paramMap;
	}

	/**
	 * 将父单据主键写入分录各行的项目字段
	 */
	protected void setEntryData() {
		IFormView parentView = this.getView().getParentView();
		if (null == parentView) {
			return;
		}
		Object projectId = parentView.getModel().getDataEntity().getPkValue();
		DynamicObjectCollection cols = this.getModel().getEntryEntity("entryentity");
		// Rows are addressed by index, so an empty entry simply leaves nothing to set.
		for (int i = 0; i < cols.size(); i++) {
			this.getModel().setValue("project", projectId, i);
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		if (evt.getActionId().equals("batch")) {
			DynamicObjectCollection bidDocRows = (DynamicObjectCollection) evt.getReturnData();
			// Nothing returned means the existing rows are kept, because deletion happens only
			// after this check.
			if (bidDocRows == null || bidDocRows.size() == 0) {
				return;
			}
			AbstractFormDataModel model = (AbstractFormDataModel) getModel();
			model.deleteEntryData("entryentity");
			TableValueSetter ts = new TableValueSetter();
			int index = 0;// 行的次序
			IFormView parentView = this.getView().getParentView();
			if (parentView == null)
				return;
			long projectId = PdsCommonUtils.object2Long(parentView.getModel().getDataEntity().getPkValue());
			// Rows are created between beginInit and endInit, and the grid is refreshed only after
			// endInit.
			model.beginInit();
			for (DynamicObject bidDocRow : bidDocRows) {
				// Each returned row carries a multi-select package collection; one entry row is
				// made per package. For example, returned rows with 2 and 3 packages give 5 rows.
				List<Long> bidDocList = bidDocRow.getDynamicObjectCollection("package").stream()
						.map(row -> row.getLong("fbasedataid.id")).collect(Collectors.toList());
				for (int i = 0; i < bidDocList.size(); i++) {
					ts.set("package", bidDocList.get(i), index);
					ts.set("packfiletype", bidDocRow.getString("packfiletype"), index);
					ts.set("fileclassid", bidDocRow.getLong("fileclassid.id"), index);
					ts.set("fileclass", bidDocRow.getString("fileclass"), index);
					ts.set("packfilename", bidDocRow.getString("packfilename"), index);
					ts.set("packnote", bidDocRow.getString("packnote"), index);
					ts.set("bidattach", bidDocRow.getDynamicObjectCollection("bidattach"), index);
					ts.set("entrystatus", "A", index);
					ts.set("srcbillid", "", index);
					ts.set("compkey", this.getView().getEntityId(), index);
					ts.set("entryparentid", projectId, index);
					ts.set("billtype", "1", index);
					// seq follows the running index across all returned rows, so the 5 rows above
					// are numbered 1 to 5.
					ts.set("seq", index + 1, index);
					ts.set("supplier", 0L, index);
					// project and entryparentid both take the parent's key converted to long.
					ts.set("project", projectId, index);
					index++;
				}
			}
			model.batchCreateNewEntryRow("entryentity", ts);
			model.endInit();
			this.getView().updateView("entryentity");
		}
	}

	/**
	 * Returns false and shows a tip when the entry has no rows or no row is selected. Otherwise it stores the current
	 * row index under "currentrow" for the tool page.
	 */
	private boolean getCurrentRowInfo(Map<String, Object> paramMap) {

		DynamicObjectCollection entreObj = this.getModel().getEntryEntity("entryentity");
		int currentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
		// An empty entry or no focused row (index below zero) shows the tip and blocks the tool
		// page.
		if (null == entreObj || entreObj.size() == 0 || currentRowIndex < 0) {
			this.getView()
					.showTipNotification(ResManager.loadKDString("请选中一行数据进行标书编制。", "SrcBidDocTplEdit_0", "scm-src-formplugin", new Object[0]));
			return false;
		}

		DynamicObject row = this.getModel().getEntryEntity("entryentity").get(currentRowIndex);
		if (row == null) {
			return false;
		}
		paramMap.put("currentrow", currentRowIndex);
		return true;
	}

}

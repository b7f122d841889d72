/*
 * Edits supplier rows keyed by purlist ("entryentity"), taking the project from the form's own
 * bill for src_addsupplier and otherwise from the parent bill. The purlist lookup shows project
 * items that are not excluded by getPurlistFilter. The supplier lookup is built by
 * getAddSupplierFilter, and when "addsupplier" is "4" it needs a purlist first. Under a
 * tnd_bidchange parent with a supplier, the supplier column is locked and filled whenever a row's
 * purlist changes. On submit, rows without a purlist are removed and a repeated purlist cancels
 * the operation.
 */
package kd.scm.src.formplugin.bidchange;

import java.util.EventObject;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsPurlistUtils;
import kd.scm.pds.common.util.SupplierUtil;

public class SrcItemSupplierChgEdit extends AbstractFormPlugin implements BeforeF7SelectListener {

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		String operateKey = ((AbstractOperate) evt.getSource()).getOperateKey();
		switch (operateKey) {
		case "submit":
			// 删除无效分录
			this.deleteInvalidRows();
			
			// 标的重复校验
			Map<String, Object> resultMap = SrmCommonUtil.isRepeatForEntry(
					this.getModel().getEntryEntity("entryentity"), "purlist", null, null);
			if (!(Boolean) resultMap.get("succed")) {
				evt.setCancel(true);
				evt.setCancelMessage(resultMap.get("message").toString());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		
		BasedataEdit purlistControl = (BasedataEdit) this.getView().getControl("purlist");
		if (null != purlistControl) {
			purlistControl.addBeforeF7SelectListener(this);
		}
		BasedataEdit supplierControl = (BasedataEdit) this.getView().getControl("supplier");
		if (null != supplierControl) {
			supplierControl.addBeforeF7SelectListener(this);
		}
	}
	
	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
		long projectId = 0;

		DynamicObject billObj = this.getView().getModel().getDataEntity();
		// When isValidBillType rejects the parent view, the form's own bill stands in for the
		// parent bill, so both arguments to getAddSupplierFilter are the same object.
		DynamicObject pBillObj = !PdsCommonUtils.isValidBillType(this.getView().getParentView()) ? billObj
				: this.getView().getParentView().getModel().getDataEntity();
		String propertyName = evt.getProperty().getName();
		
		if (this.getView().getEntityId().equals("src_addsupplier")) {
			projectId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("project"));
		} else {
			projectId = SrmCommonUtil.getPkValue(pBillObj.getDynamicObject("project"));
		}
		// The current row gives the purlist for the supplier lookup; a project id of 0 leaves both
		// lookups unfiltered.
		int currIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
		if (projectId == 0) {
			return;
		}
		switch (propertyName) {
		case "purlist":// 标的
			QFilter purlistFilter = getPurlistFilter(projectId);
			evt.getCustomQFilters().add(purlistFilter);
			break;
		case "supplier":// 供应商
			showParameter.setCustomParam("setSupStatusShowAll", "true");
			long purlistId = SrmCommonUtil.getPkValue(this.getModel().getEntryEntity("entryentity")
					.get(currIndex).getDynamicObject("purlist"));

			// 校验是否选择purlistid
			String addType = PdsCommonUtils.object2String(this.getModel().getDataEntity().get("addsupplier"), "4");
			if ("4".equals(addType) && purlistId == 0) {
				this.getView()
						.showTipNotification(ResManager.loadKDString("请先选择标的，再选择供应商。", "SrcItemSupplierChgEdit_0", "scm-src-formplugin", new Object[0]));
				evt.setCancel(true);
				return;
			}
			
			// A purlist id of 0 is passed through when addType allows choosing the supplier
			// without one.
			QFilter supplierFilter = SupplierUtil.getAddSupplierFilter(billObj, pBillObj, projectId, purlistId);
			if (null != supplierFilter) {
				evt.getCustomQFilters().add(supplierFilter);
			}
			break;
		default:
			break;
		}
	}
	
	/** 删除无效的分录数据 **/
	private int deleteInvalidRows() {
		int index = 0;
		DynamicObjectCollection rows = ((AbstractFormDataModel) this.getModel()).getDataEntity(true)
				.getDynamicObjectCollection("entryentity");
		if (rows == null || rows.size() == 0) {
			return index;
		}
		Iterator<DynamicObject> ite = rows.iterator();
		while (ite.hasNext()) {
			DynamicObject obj = ite.next();
			// The purlist decides validity here, so a row with a supplier but no purlist is still
			// deleted before the repeat check.
			if (obj.getDynamicObject("purlist") == null || obj.getLong("purlist.id") == 0) {
				ite.remove();
			} else {
				index++;
			}
		}
		this.getView().updateView();
		return index;
	}
	
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		
		if (this.getSupplierId() > 0) {
			// Row index -1 is passed with the field list, and the column is locked only when
			// getSupplierId finds a supplier.
			this.getView().setEnable(Boolean.FALSE, -1, new String[]{"supplier"});
		}
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String fieldKey = e.getProperty().getName();
		switch (fieldKey) {
		case "purlist":
			if (this.getSupplierId() > 0) {
				// The fixed supplier is written as a one-element array into the row whose purlist
				// changed.
				this.getModel().setValue("supplier", new Object[] {this.getSupplierId()}, e.getChangeSet()[0].getRowIndex());
			}
			break;
		default:
			break;
		}
	}
	
	/** 获取固定的供应商id **/
	private long getSupplierId() {
		long supplierId = 0;
		
		IFormView parentView = this.getView().getParentView();
		if (Objects.isNull(parentView)) {
			return supplierId;
		}
		
		// Only a tnd_bidchange parent can supply a fixed supplier; a missing parent or any other
		// parent entity gives 0.
		if (!Objects.equals(parentView.getEntityId(), "tnd_bidchange")) {
			return supplierId;
		}
		DynamicObject dataEntity = parentView.getModel().getDataEntity();
		supplierId = SrmCommonUtil.getPkValue(dataEntity.getDynamicObject("supplier"));
		
		return supplierId;
	}

	private QFilter getPurlistFilter(long projectId) {
		// The items must belong to the project, have supplier 0 and isbizitem "0", and not be
		// among the ids from getPurilstEndIds.
		QFilter qfilters = new QFilter("project", "=", projectId);
		qfilters.and("supplier", "=", 0L);
		qfilters.and("isbizitem", "=", "0");
		Set<Long> purListEndIds = PdsPurlistUtils.getPurilstEndIds(projectId);
		qfilters.and("purlist.id", "not in", purListEndIds);
		return qfilters;
	}
}

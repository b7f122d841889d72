/*
 * Edits the supplier rows ("entrysupplier") of a form opened under a parent bid-change view,
 * reading the project, the fixed supplier and the multi-package flag from the parent's bill.
 * Before binding, it sets package and invite-supplier visibility and the "issupplier" flag. While
 * editing, beforeF7Select narrows the package, supplier and supplier-user lookups, and
 * propertyChanged keeps agent flags, supplier user and supplier in step with the row. On submit,
 * rows without a supplier are removed before the package-plus-supplier duplicate check can cancel
 * the operation. For single-package projects, new rows get the package found by getPackage,
 * written inside beginInit/endInit.
 */
package kd.scm.src.formplugin.bidchange;

import java.util.EventObject;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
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
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;
import kd.scm.src.common.util.SrcBidChangeUtil;

public class SrcInviteSupplierChgEdit extends AbstractFormPlugin implements BeforeF7SelectListener {
	/**
	 * Set to true while SupplierUtil.isPuragentChangedHandle runs, so a nested propertyChanged for
	 * an agent field during that call finds it true and skips, and the handler is not entered
	 * again.
	 */
	private boolean isPuragentChange = false;
	
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		
		IFormView parentView = SrcBidChangeUtil.getParentView(this.getView());
		if (null == parentView) {
			return;
		}
		
		// 设置标段的可见性
		this.setPackageVisible();
		// 设置邀请供应商的可见性
		this.setInviteSupplierVisible();
		
		// The flag is true only when the parent bill carries a supplier id above 0; the package
		// and supplier handlers below test the same id.
		if (this.getSupplierId() > 0) {
			this.getModel().setValue("issupplier", true);
		} else {
			this.getModel().setValue("issupplier", false);
		}
	}
	
	/**
	 * 父页面为投标变更单时，“邀请供应商”不可见
	 */
	private void setInviteSupplierVisible() {
		IFormView parentView = this.getView().getParentView();
		if (Objects.isNull(parentView)) {
			return;
		}
		String entityId = parentView.getEntityId();
		// Only a parent of entity tnd_bidchange hides the invite-supplier control; any other
		// parent leaves it as laid out.
		if (Objects.equals(entityId, "tnd_bidchange")) {
			this.getView().setVisible(Boolean.FALSE, "invitesupplier");
		}
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs evt) {
		super.propertyChanged(evt);
		
		String fieldKey = evt.getProperty().getName();
		// Only the first entry of the change set gives the row, so a batch change is handled for
		// that one row.
		int currIndex = evt.getChangeSet()[0].getRowIndex();
		switch (fieldKey) {
		case "supplier":
			// 供应商变化
			SupplierUtil.supplierChangedHandle(this.getModel(), evt);
			
			// 重置代理人相关字段
			this.resetPurAgentValues(currIndex, "ispuragent", "isfeeagent", "ispuraptitude");

			// The supplier-user lookup is filtered by the supplier's business partner, so a user
			// chosen for the old supplier is cleared rather than kept.
			this.getModel().setValue("supplieruser", null, evt.getChangeSet()[0].getRowIndex());
			break;
		case "ispuragent":
			// 投标工商资格证明委托代理人是否被授权
			this.resetPurAgentValues(currIndex, "ispuragent", null, null);
			break;
		case "isfeeagent":
			// 缴纳投标保证金委托代理人是否被授权
			this.resetPurAgentValues(currIndex, null, "isfeeagent", null);
			break;
		case "ispuraptitude":
			// 代表投标人资质等级是否符合标段/标项的资格要求
			this.resetPurAgentValues(currIndex, null, null, "ispuraptitude");
			break;
		case "package":
			// 标段变化
			if (this.getSupplierId() > 0) {
				// With a fixed supplier from the parent, a row whose package changes gets that
				// supplier written back into the same row.
				this.getModel().setValue("supplier", this.getSupplierId(), evt.getChangeSet()[0].getRowIndex());
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		String operateKey = ((AbstractOperate) evt.getSource()).getOperateKey();
		switch (operateKey) {
		case "submit":
			// 删除无效分录
			this.deleteInvalidRows();
			
			// 供应商重复校验
			Map<String, Object> resultMap = SrmCommonUtil.isRepeatForEntry(
					this.getModel().getEntryEntity("entrysupplier"), "package", "supplier", null);
			// The check runs after deleteInvalidRows, so empty rows are never reported as
			// duplicates; the map's "succed" entry decides and its "message" entry becomes the
			// cancel text.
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
		
		// Each control is checked for null so that a layout without one of these fields still
		// registers the others.
		BasedataEdit packageControl = (BasedataEdit) this.getView().getControl("package");
		if (null != packageControl) {
			packageControl.addBeforeF7SelectListener(this);
		}
		BasedataEdit supplierControl = (BasedataEdit) this.getView().getControl("supplier");
		if (null != supplierControl) {
			supplierControl.addBeforeF7SelectListener(this);
		}
		BasedataEdit supplierUserEdit = (BasedataEdit) this.getView().getControl("supplieruser");
		if (null != supplierUserEdit) {
			supplierUserEdit.addBeforeF7SelectListener(this);
		}
	}
	
	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
		String propertyName = evt.getProperty().getName();
		// A parent bill without a project gives 0, and then no lookup is filtered or blocked here.
		long projectId = SrmCommonUtil
				.getPkValue(this.getView().getParentView().getModel().getDataEntity().getDynamicObject("project"));
		int currIndex = this.getModel().getEntryCurrentRowIndex("entrysupplier");
		if (projectId == 0) {
			return;
		}
		
		DynamicObject billObj = this.getView().getModel().getDataEntity();
		DynamicObject pBillObj = this.getView().getParentView().getModel().getDataEntity();
		
		switch (propertyName) {
		case "package":// 标段
			QFilter packageFilter = new QFilter("project", "=", projectId);
			
			if (this.getSupplierId() > 0) {
				// With a fixed supplier, the packages returned by getInvitePackageIds for this
				// project and supplier are left out of the list.
				packageFilter.and("id", "not in", SupplierUtil.getInvitePackageIds(projectId, this.getSupplierId()));
			}
			
			evt.getCustomQFilters().add(packageFilter);
			break;
		case "supplier":// 供应商
			showParameter.setCustomParam("setSupStatusShowAll", "true");
			
			long packageId = SrmCommonUtil.getPkValue(this.getModel().getEntryEntity("entrysupplier")
					.get(currIndex).getDynamicObject("package"));
			// 多标段，判断标段不能为空
			if (this.isMultipackage() && packageId == 0) {
				this.getView().showTipNotification(
						ResManager.loadKDString("请先选择标段，再选择供应商。", "SrcInviteSupplierChgEdit_0", "scm-src-formplugin", new Object[0]));
				evt.setCancel(true);
			}
			
			QFilter supplierFilter = null;
			long supplierId = this.getSupplierId();
			// With a fixed supplier, the list shows only that one id; otherwise
			// getAddSupplierFilter builds the filter from both bills with 0 as the last argument.
			if (supplierId > 0) { // 【邀请供应商变更】单据入口打开需要限制供应商范围
				supplierFilter = new QFilter("id", "=", supplierId);
			} else {
				supplierFilter = SupplierUtil.getAddSupplierFilter(billObj, pBillObj, projectId, 0L);
			}

			if (null != supplierFilter) {
				evt.getCustomQFilters().add(supplierFilter);
			}
			break;
		case "supplieruser":// 供应商用户
			// This branch reads the supplier from the event's row, while the other branches use
			// the entry's current row index.
			Object currSupObj = this.getModel().getValue("supplier", evt.getRow());
			if (null == currSupObj) {
				this.getView()
						.showTipNotification(
								ResManager.loadKDString("请先选择供应商。", "SrcInviteSupplierChgEdit_2", "scm-src-formplugin", new Object[0]));
				evt.setCancel(true);
				return;
			}
			// Supplier users are matched on the business partner found for the row's supplier id,
			// not on the supplier itself.
			long bizPartnerId = BizPartnerUtil.getBizPartnerBySupplier(((DynamicObject) currSupObj).getLong("id"));
			
			QFilter qFilter = new QFilter("bizpartner", "=", bizPartnerId);
			evt.getCustomQFilters().add(qFilter);
			break;
		default:
			break;
		}
	}
	
	/** 设置标段的可见性 **/
	private void setPackageVisible() {
		BasedataEdit packageControl = (BasedataEdit) this.getView().getControl("package");
		// Visibility and must-input change together, so a hidden package field is never required
		// on save.
		if (isMultipackage()) { // 多标段时标段可见且必录
			this.getView().setVisible(true, "package");
			packageControl.setMustInput(true);
		} else {
			this.getView().setVisible(false, "package");
			packageControl.setMustInput(false);
		}
	}
	
	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		// On a single-package project the package field is hidden, so every new row is filled from
		// getPackage; on multi-package projects the user picks it.
		if (!this.isMultipackage()) {
			long packageId = this.getPackage();
			this.getModel().beginInit();
			// Each added row is addressed by its own index, wherever it was inserted.
			for (RowDataEntity rowData : e.getRowDataEntities()) {
				this.getModel().setValue("package", packageId, rowData.getRowIndex());
			}
			this.getModel().endInit();
		}
	}
	
	@Override
	public void afterCreateNewData(EventObject e) {
		if (!this.isMultipackage()) {
			// Only the last row is filled; with one row, count is 1 and row 0 gets the package.
			int count = this.getModel().getEntryRowCount("entrysupplier");
            if (count > 0) {
            	this.getModel().beginInit();
    			this.getModel().setValue("package", this.getPackage(), count - 1);
    			this.getModel().endInit();
            }
		}
	}
	
	/** 获取单标段 **/
	private long getPackage() {
		IFormView parentView = SrcBidChangeUtil.getParentView(this.getView());
		if (parentView == null) {
			return 0;
		}
		DynamicObject bidChangeObj = parentView.getModel().getDataEntity();
		// The package is looked up by the parent's project with packagename in "ByItem"; no parent
		// or no match returns 0.
		QFilter projectFilter = new QFilter("project", "=", bidChangeObj.getLong("project.id"));
		projectFilter.and("packagename", "in", "ByItem");
		DynamicObject packageObj = BusinessDataServiceHelper.loadSingle("src_packagef7", "id",
				new QFilter[] { projectFilter });
		return packageObj == null ? 0 : PdsCommonUtils.object2Long(packageObj.getPkValue());
	}
	
	/** 是否为多标段 **/
	private boolean isMultipackage() {
		IFormView parentView = SrcBidChangeUtil.getParentView(this.getView());
		if (parentView == null) {
			return false;
		}
		DynamicObject bidChangeObj = parentView.getModel().getDataEntity();
		// Without a parent view the project counts as single-package, which hides the package
		// field.
		if (bidChangeObj.getBoolean("project.ismultipackage")) {
			return true;
		}
		return false;
	}
	
	/** 删除无效的分录数据 **/
	private int deleteInvalidRows() {
		int index = 0;
		// Rows are removed through the iterator straight from the data entity, and updateView then
		// redraws the grid; with three rows and one lacking a supplier, two remain and 2 is
		// returned.
		DynamicObjectCollection rows = ((AbstractFormDataModel) this.getModel()).getDataEntity(true)
				.getDynamicObjectCollection("entrysupplier");
		if (rows == null || rows.size() == 0) {
			return index;
		}
		Iterator<DynamicObject> ite = rows.iterator();
		while (ite.hasNext()) {
			DynamicObject obj = ite.next();
			if (obj.getDynamicObject("supplier") == null || obj.getLong("supplier.id") == 0) {
				ite.remove();
			} else {
				index++;
			}
		}
		this.getView().updateView();
		return index;
	}
	
	/** 获取固定的供应商id **/
	private long getSupplierId() {
		// The parent view is used without a null check, unlike getPackage and isMultipackage.
		DynamicObject dataEntity = this.getView().getParentView().getModel().getDataEntity();
		return SrmCommonUtil.getPkValue(dataEntity.getDynamicObject("supplier"));
	}
	
	/**
	 * A null field name means that field is not passed to the handler.
	 */
	private void resetPurAgentValues(int currIndex, String isPurAgentField, String isFeeAgentField, String isPurAptitudeField) {
		if (!isPuragentChange) {
			isPuragentChange = true;
			SupplierUtil.isPuragentChangedHandle(this.getView(), currIndex, isPurAgentField, isFeeAgentField, isPurAptitudeField);
			isPuragentChange = false;
		}
	}
}

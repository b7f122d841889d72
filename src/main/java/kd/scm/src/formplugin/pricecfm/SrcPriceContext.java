/*
 * Mutable state shared by the price-flow steps within one run. It holds the handler number that
 * chooses which steps run, the form view, and the supplier, org and purchase-list rows that the
 * preparation step fills and later steps read.
 */
package kd.scm.src.formplugin.pricecfm;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public class SrcPriceContext {
	/**
	 * SrcPriceHelper sets this before each stage, and it is the key used to look up that stage's
	 * handlers.
	 */
	private String handleNumber;
	private IFormView view;
	private long projectId;
	private DynamicObject projectObj;
	private String supplierType;
	private long supplierId;
	/**
	 * Rows the price steps read and update: the fetch step changes prices on these objects, and
	 * the write-back step copies them into the model.
	 */
	private List<DynamicObject> purlistList;
	private long orgId;

	public String getHandleNumber() {
		return handleNumber;
	}

	public void setHandleNumber(String handleNumber) {
		this.handleNumber = handleNumber;
	}

	public IFormView getView() {
		return view;
	}

	public void setView(IFormView view) {
		this.view = view;
	}

	public long getProjectId() {
		return projectId;
	}

	public void setProjectId(long projectId) {
		this.projectId = projectId;
	}

	public DynamicObject getProjectObj() {
		return projectObj;
	}

	public void setProjectObj(DynamicObject projectObj) {
		this.projectObj = projectObj;
	}

	public String getSupplierType() {
		return supplierType;
	}

	public void setSupplierType(String supplierType) {
		this.supplierType = supplierType;
	}

	public long getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(long supplierId) {
		this.supplierId = supplierId;
	}

	public List<DynamicObject> getPurlistList() {
		return purlistList;
	}

	public void setPurlistList(List<DynamicObject> purlistList) {
		this.purlistList = purlistList;
	}

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}
}

/*
 * Shapes the supplier pickers and fills dependent values on a demand bill's supplier entry. F7
 * pickers for the supplier fields get a status override and an optional supplier-type filter. The
 * supplier-user picker is limited to the business partner of the row's supplier. On value changes,
 * a supplier change is passed to SupplierUtil and then resets all three agent flags, while each
 * flag change resets only itself. A supplier-user change copies linkman and phone into the same
 * row. The isPuragentChange field blocks a reset from starting while another reset is still
 * running.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.suplinkman.PdsLinkManFacade;
import kd.scm.pds.common.supplierfilter.SupplierFilterUtils;
import kd.scm.pds.common.util.SupplierUtil;

public class SrcDemandSupplierEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {
	/**
	 * True only while SupplierUtil.isPuragentChangedHandle runs, so any propertyChanged it
	 * triggers on the agent fields skips a second, nested reset.
	 */
	private boolean isPuragentChange = false;

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		// Each control is looked up and null-checked on its own, so a form without one of these
		// fields still registers the others.
		BasedataEdit supplierEdit = (BasedataEdit) this.getView().getControl("supplier");
		if (null != supplierEdit) {
			supplierEdit.addBeforeF7SelectListener(this);
		}

		BasedataEdit supplierUserEdit = (BasedataEdit) this.getView().getControl("supplieruser");
		if (null != supplierUserEdit) {
			supplierUserEdit.addBeforeF7SelectListener(this);
		}

		BasedataEdit scopeEdit = (BasedataEdit) this.getView().getControl("supplierscope");
		if (null != scopeEdit) {
			scopeEdit.addBeforeF7SelectListener(this);
		}

		BasedataEdit suppliersEdit = (BasedataEdit) this.getView().getControl("suppliers");
		if (null != suppliersEdit) {
			suppliersEdit.addBeforeF7SelectListener(this);
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs evt) {
		super.propertyChanged(evt);
		String property = evt.getProperty().getName();
		// Only the first change-set entry's row is used, so every field this method writes goes to
		// that row.
		int currIndex = evt.getChangeSet()[0].getRowIndex();

		switch (property) {
		case "supplier":
			SupplierUtil.supplierChangedHandle(getModel(), evt);
			// 重置客户关系属性
			resetPurAgentValues(currIndex, "ispuragent", "isfeeagent", "ispuraptitude");
			break;
		case "ispuragent":
			resetPurAgentValues(currIndex, "ispuragent", null, null);
			break;
		case "isfeeagent":
			resetPurAgentValues(currIndex, null, "isfeeagent", null);
			break;
		case "ispuraptitude":
			resetPurAgentValues(currIndex, null, null, "ispuraptitude");
			break;
		case "supplieruser":
			// A cleared supplier user returns early, which leaves the row's linkman and phone
			// unchanged.
			final Object newValue = evt.getChangeSet()[0].getNewValue();
			if (Objects.isNull(newValue)) {
				return;
			}
			final Map<String, String> linkManMap = PdsLinkManFacade
					.getLinkManBySupplierUser((DynamicObjectCollection) newValue);
			// An empty or null lookup result also leaves linkman and phone as they were.
			if (null != linkManMap && linkManMap.size() > 0) {
				this.getModel().setValue("linkman", linkManMap.get("linkman"), currIndex);
				this.getModel().setValue("phone", linkManMap.get("phone"), currIndex);
			}
			break;
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String key = evt.getProperty().getName();
		ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
		QFilter qFilter = null;

		switch (key) {
		case "supplier":
		case "suppliers":
		case "supplierscope":
			// 显示所有状态的供应商
			showParameter.setCustomParam("setSupStatusShowAll", "true");

			// The filter is applied only when a supplier type is returned. Its key joins entity
			// id, type and "filter" with underscores, so entity E and type T give "E_T_filter".
			String supplierType = SupplierFilterUtils.inviteSupplierType();
			if (null != supplierType) {
				Map<String, Object> paramMap = new HashMap<String, Object>(1);
				paramMap.put("ismustinput", true);
				SupplierFilterUtils.setSupplierF7Filter(evt, this.getModel().getDataEntity(true), this.getView().getEntityId() + '_' + supplierType + '_' + "filter", paramMap);
			}
			break;
		case "supplieruser":
			// A supplier-user pick needs a supplier on the same row. Without one, a tip is shown
			// and the picker is cancelled.
			final Object currSupObj = this.getModel().getValue("supplier", evt.getRow());
			if (null == currSupObj) {
				this.getView().showTipNotification(ResManager.loadKDString("请选择供应商。", "SrcDemandSupplierEdit_0", "scm-src-formplugin", new Object[0]));
				evt.setCancel(true);
				return;
			}
			// The supplier's id is mapped to its business partner, and the list then shows only
			// users whose bizpartner equals that id.
			long bizPartnerId = BizPartnerUtil.getBizPartnerBySupplier(((DynamicObject) currSupObj).getLong("id"));
			qFilter = new QFilter("bizpartner", "=", bizPartnerId);
			showParameter.getListFilterParameter().setFilter(qFilter);
			break;
		}
	}

	/**
	 * Each non-null field name is passed through for SupplierUtil to reset. Callers pass null for
	 * the flags they want left alone.
	 */
	private void resetPurAgentValues(int currIndex, String isPurAgentField, String isFeeAgentField,
			String isPurAptitudeField) {
		if (!isPuragentChange) {
			this.isPuragentChange = true;
			SupplierUtil.isPuragentChangedHandle(getView(), currIndex, isPurAgentField, isFeeAgentField,
					isPurAptitudeField);
			this.isPuragentChange = false;
		}
	}

}

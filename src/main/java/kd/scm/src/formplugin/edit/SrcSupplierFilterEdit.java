/*
 * Maintains a supplier filter scheme. The user picks a base data entity, and the field combos are
 * filled from that entity's fields, while the value and display fields are filled from
 * pds_invitehelper. Choosing a field name, organization field, query field or value field writes
 * the matching id or type into the same entry row. The condition grid is loaded after bind and
 * written back on save. Save is cancelled when the entry extension check fails; otherwise the
 * match fields found under the key "ISupplierScheme" are stored in matchfield.
 */
package kd.scm.src.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extfilter.FilterGridUtils;
import kd.scm.pds.common.supplierscheme.ISupplierScheme;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 入围供应商设置开发插件
 */
public class SrcSupplierFilterEdit extends AbstractBillPlugIn {
	
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		FilterGridUtils.setEntityNumber(this.getView());
		PdsCommonUtils.setIsvId(this.getView());
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs evt) {
		super.propertyChanged(evt);
		String key = evt.getProperty().getName();
		
		// Only the first change in the set is read. Its row index places the derived id or type on
		// the same entry row.
		int index = evt.getChangeSet()[0].getRowIndex();
		Object newValue = evt.getChangeSet()[0].getNewValue();
		
		switch(key) {
		case "basedata":
			// A new base data entity resets the entity number, so the combos below are reloaded
			// from the newly chosen entity.
			FilterGridUtils.setEntityNumber(this.getView());
			
			// 设置字段下拉值
			this.setBaseDataCombListValue();
			
			// 显示字段
			PdsCommonUtils.setCombListValue(this.getView(), "pds_invitehelper", "displayfields");
			break;
		case "fieldname":
			// 取字段名称的值
			this.getModel().setValue("fieldid", this.getModel().getValue("fieldname"), index);
			break;
		case "orgfieldname":
			this.getModel().setValue("orgfieldid", this.getModel().getValue("orgfieldname"), index);
			break;
		case "queryfield":
			// 带出查询字段类型
			ExtFilterUtils.setPropertyType(this.getView(), this.getModel().getDataEntity().getString("basedata.number"), newValue, "queryfieldtype", index);
			break;
		case "valuefield":
			// 带出值字段类型
			ExtFilterUtils.setPropertyType(this.getView(), "pds_invitehelper", newValue, "valuefieldtype", index);
			break;
		default:
			break;
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// 条件范围赋值
		FilterGridUtils.setCondition(this.getView());
		
		// 设置字段下拉值
		this.setBaseDataCombListValue();
		
		// 显示字段
		PdsCommonUtils.setCombListValue(this.getView(), "pds_invitehelper", "displayfields");
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		AbstractOperate source = (AbstractOperate) evt.getSource();
		String opKey = source.getOperateKey();
		switch (opKey) {
		case "save":
			boolean isPass = PdsCommonUtils.verifyEntryExtPlugin(this.getView());
			// A failed check cancels the save before the conditions or match fields are written.
			if (!isPass) {
				evt.setCancel(Boolean.TRUE);
				return;
			}
			
			// 条件范围赋值
			FilterGridUtils.saveCondition(this.getView());
			
			// 取控件匹配字段标识
			this.getModel().setValue("matchfield", ExtFilterUtils.getMatchFields(this.getView(), ISupplierScheme.class.getSimpleName()));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置下拉列表值
	 */
	private void setBaseDataCombListValue() {
		DynamicObject baseDataObj = this.getView().getModel().getDataEntity().getDynamicObject("basedata");
		
		// With no base data chosen, all four entity-dependent combos are emptied, so choices from
		// an earlier entity do not remain.
		if (null == baseDataObj) {
			List<String> controlPro = new ArrayList<>(4);
			controlPro.add("fieldname");
			controlPro.add("orgfieldname");
			controlPro.add("queryfield");
			controlPro.add("valuefield");
			for (String pro: controlPro) {
				ComboEdit fieldsCombo = (ComboEdit)this.getView().getControl(pro);
				if (null != fieldsCombo) {
					fieldsCombo.setComboItems(null);
				}
			}
			return;
		}
		// The entity number is the source of the field lists for the three combos below.
		String entityName = baseDataObj.getString("number");
		
		// 数据范围名称
		PdsCommonUtils.setCombListValue(this.getView(), entityName, "fieldname");
		// 数据范围组织
		PdsCommonUtils.setCombListValue(this.getView(), entityName, "orgfieldname");
		// 取数字段
		PdsCommonUtils.setCombListValue(this.getView(), entityName, "queryfield");
		// 带出值字段
		PdsCommonUtils.setCombListValue(this.getView(), "pds_invitehelper", "valuefield");
	}
}

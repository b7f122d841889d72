/*
 * Form plugin for a bill that defines an index: a business object to read from, its key, value,
 * date and ordering fields, a filter mode, and scored grade rows. On bind, and whenever the
 * business object, parent entity key or value object changes, it refills the dependent drop-downs
 * from that object's number. The filter type decides which filter fields are mandatory and empties
 * the fields the other types use. Grade rows in entryentity drive maxscore, which is refreshed on
 * score edits, on row deletes, and before save while it is zero.
 */
package kd.scm.src.formplugin.edit;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extfilter.FilterGridUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

public class SrcIndexEdit extends AbstractBillPlugIn implements BeforeF7SelectListener{
	
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		PdsCommonUtils.setIsvId(getView());
		// 业务对象变化时，计算字段值字段有值，修改同时变化
		DynamicObject bizObject = (DynamicObject) this.getModel().getDataEntity().get("bizobject");
		if (Objects.nonNull(bizObject)) {
			setComoItems(bizObject.getString("number"));
		}
		// 业务对象变化时，关联主单关键字有值，修改同时变化
		setPKeyFieldComoItems(this.getModel().getDataEntity().getString("pentitykey.number"));
		setMustInput();
		// 设置过滤实体标识
		FilterGridUtils.setEntityNumber(getView());
		// 设置数值字段
		String valuetype = this.getModel().getDataEntity().getString("valuetype");
		// The fieldname combo gets choices from valuebizobject only for value type "9"; otherwise
		// it is left as bound.
		if ("9".equals(valuetype)) {
			DynamicObject valuebizobject = (DynamicObject) this.getModel().getDataEntity().get("valuebizobject");
			if (Objects.nonNull(valuebizobject))
				PdsCommonUtils.setCombListValue(getView(), valuebizobject.getString("number"), "fieldname");
		}
		// Filling combos and setMustInput can write to the model. Resetting the flag keeps a
		// freshly opened bill from counting as edited.
		getModel().setDataChanged(false);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		AbstractOperate operate = (AbstractOperate) evt.getSource();
		String opKey = operate.getOperateKey();
		switch (opKey) {
		case "save":
			// verifyPlugin only marks the event cancelled. Saving the filter condition and filling
			// maxscore still run in this handler either way.
			verifyPlugin(evt);
			FilterGridUtils.saveCondition(getView());
			BigDecimal maxscore = getModel().getDataEntity().getBigDecimal("maxscore");
			// A zero maxscore is refilled from the grade rows, so rows scored 3, 8 and 5 give 8.
			if (maxscore.compareTo(BigDecimal.ZERO) == 0) {
				setMaxScore();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		FilterGridUtils.setCondition(getView());
	}

	/**
	 * The extension plugin is checked only when pluginname is not blank. A failed check cancels
	 * the operation.
	 */
	private void verifyPlugin(BeforeDoOperationEventArgs evt) {
		String pluginName = (String) getModel().getDataEntity().get("pluginname");
		if (!StringUtils.isBlank(pluginName)) {
			if (!PdsCommonUtils.verifyExtPlugin(getView()))
				evt.setCancel(Boolean.TRUE);
		}
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String fieldKey = e.getProperty().getName();
		// Only the first change-set entry is read. Its row index lets the supplier name land on
		// the row that changed.
		Object changeValue = e.getChangeSet()[0].getNewValue();
		int index = e.getChangeSet()[0].getRowIndex();
		switch (fieldKey) {
		// Copies the chosen supplier's name into suppliername on the same row, and clears it when
		// the supplier is cleared.
		case "supplier":
			if (Objects.isNull(changeValue)) {
				getModel().setValue("suppliername", null,index);
			} else if(changeValue  instanceof DynamicObject) {
				String supplierName = ((DynamicObject)changeValue).getString("name");
				getModel().setValue("suppliername", supplierName,index);
			}
			return;
		case "bizobject":
			// Field keys taken from the old object would be stale, so they are emptied before
			// their choices are reloaded from the new one.
			this.getModel().setValue("keyfield", null);
			this.getModel().setValue("pkeyfield", null);
			this.getModel().setValue("valuefield", null);
			this.getModel().setValue("datefield", null);
			this.getModel().setValue("orderby", null);/*排序字段*/
			setComoItems(Objects.isNull(changeValue) ? null : ((DynamicObject)changeValue).getString("number"));
			// 设置过滤实体标识
			FilterGridUtils.setEntityNumber(getView());
			break;
		case "filtertype":
			setMustInput();
			break;
		case "pentitykey":
			setPKeyFieldComoItems(Objects.isNull(changeValue) ? null : ((DynamicObject)changeValue).getString("number"));
			break;
		case "itemscore":
			setMaxScore();
			break;
		case "valuebizobject":
			String valuetype = this.getModel().getDataEntity().getString("valuetype");
			if ("9".equals(valuetype)) {
				PdsCommonUtils.setCombListValue(getView(), 
						Objects.isNull(changeValue) ? null : ((DynamicObject)changeValue).getString("number")
						, "fieldname");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Removing a grade row recomputes maxscore from the rows left, and clears it when none remain.
	 */
	public void afterDeleteRow(AfterDeleteRowEventArgs evt) {
		if (StringUtils.equals("entryentity", evt.getEntryProp().getName())) {
			setMaxScore();
		}
	}
	
	/**
	 * 取数字段下拉项设置 计算字段设置为数值类型字段，日期为日期类型
	 * @param entityKey
	 */
	private void setComoItems(String entityKey) {
		// All four combos take their choices from the same entity key. A null key is passed on as
		// is when the object is cleared.
		PdsCommonUtils.setCombListValue(getView(), entityKey, "valuefield");
		PdsCommonUtils.setCombListValue(getView(), entityKey, "datefield");
		PdsCommonUtils.setCombListValue(getView(), entityKey, "keyfield");
		PdsCommonUtils.setCombListValue(getView(), entityKey, "orderby");
	}
	
	/**
	 * 设置关联主单关键字下拉项
	 * @param entityKey
	 */
	private void setPKeyFieldComoItems(String entityKey) {
		PdsCommonUtils.setCombListValue(getView(),entityKey,"pkeyfield");
	}
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Only extfilter is registered, so beforeF7Select is reached just for that field.
		BasedataEdit extfilter = (BasedataEdit) this.getControl("extfilter");
		if (Objects.nonNull(extfilter)) {
			extfilter.addBeforeF7SelectListener(this);
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
		// 业务对象
		String bizObjectNumber = this.getModel().getDataEntity().getString("bizobject.number");
		QFilter qFilter = null;

		String key = beforeF7SelectEvent.getProperty().getName();
		switch (key) {
		case "extfilter":
			// The extfilter picker is narrowed to entries whose basedata number equals this bill's
			// business object number and whose group is SYS14.
			qFilter = new QFilter("basedata.number", "=", bizObjectNumber);
			qFilter.and("group.number", "=", "SYS14");// 扩展插件
			listShowParameter.getListFilterParameter().setFilter(qFilter);
			break;
		default:
			break;
		}
	}

	private void setMustInput() {
		// A missing filter type becomes an empty string, which matches no case and clears
		// nothing. Every type's fields are made optional first, so only the picked type's stay
		// mandatory; a field the form lacks is skipped.
		String filtertype = PdsCommonUtils.object2String(this.getModel().getDataEntity().get("filtertype"), "");
		for (String key : new String[] {"pentitykey", "pkeyfield", "extplugin", "extfilter"}) {
			FieldEdit edit = getView().getControl(key);
			if (Objects.nonNull(edit)) {
				edit.setMustInput(false);
			}
		}
		switch (filtertype) {
		// Type 1 keeps keyfield and empties the four filter fields. Types 2 to 4 each clear
		// keyfield plus every filter field that is not their own, and make their own mandatory.
		case "1":
			this.getModel().setValue("pentitykey", null);
			this.getModel().setValue("pkeyfield", null);
			this.getModel().setValue("extplugin", null);
			this.getModel().setValue("extfilter", null);
			break;
		case "2":
			((BasedataEdit) getView().getControl("pentitykey")).setMustInput(true);
			((ComboEdit) getView().getControl("pkeyfield")).setMustInput(true);
			this.getModel().setValue("keyfield", null);
			this.getModel().setValue("extplugin", null);
			this.getModel().setValue("extfilter", null);
			break;
		case "3":
			((TextEdit) getView().getControl("extplugin")).setMustInput(true);
			this.getModel().setValue("keyfield", null);
			this.getModel().setValue("pentitykey", null);
			this.getModel().setValue("pkeyfield", null);
			this.getModel().setValue("extfilter", null);
			break;
		case "4":
			((BasedataEdit)getView().getControl("extfilter")).setMustInput(true);
			this.getModel().setValue("keyfield", null);
			this.getModel().setValue("pentitykey", null);
			this.getModel().setValue("pkeyfield", null);
			this.getModel().setValue("extplugin", null);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置最高分值
	 */
	private void setMaxScore() {
		// 档次
		DynamicObjectCollection rows = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
		// With no grade rows, maxscore is set to null rather than zero.
		if(rows == null || rows.size() == 0){
			this.getModel().setValue("maxscore", null);
			return;
		}
		// The comparator orders rows by itemscore, so scores 2, 7 and 4 select the row scored 7.
		DynamicObject max = rows.stream().max((e1, e2) -> e1.getBigDecimal("itemscore")
				.compareTo(e2.getBigDecimal("itemscore"))).get();
		BigDecimal maxscore = max.getBigDecimal("itemscore");
		// A top score of zero or less leaves maxscore unchanged instead of writing it.
		if (maxscore.compareTo(BigDecimal.ZERO) > 0) {
			this.getModel().setValue("maxscore", maxscore);
		}
	}
}

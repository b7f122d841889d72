/*
 * Keeps the base-unit quantity and units of an "entryentity" row in step on several sourcing
 * bills. When a tracked field changes, propertyChanged recomputes "baseqty" through
 * CommonUtil.getDesQtyConv. When the material changes, it also resets the row's unit and base
 * unit. getEntityId picks the bill whose field layout applies, getFieldKeys maps the roles
 * material, unit, qty and baseunit to that bill's field names, and isCalc checks whether the
 * changed field is one of them. The same mapping drives an F7 filter that limits the unit picker
 * to units linked to the row's material.
 */
package kd.scm.src.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scm.common.util.CommonUtil;

public class SrcBaseQtyCalcEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// propertyChanged的同时引发另外一个propertyChanged事件，关联取值属性分录第一行
		String fieldKey = e.getProperty().getName();
		// Only the first entry of the change set is read, so the row used is the first changed
		// row.
		int rowIndex = e.getChangeSet()[0].getRowIndex();

		// 不同页面字段不同
		String entityId = getEntityId(getView());
		Map<String, String> calcKeys = getFieldKeys(entityId);
		// Bills not listed in getFieldKeys get an empty map, so nothing is recalculated for them.
		if (CollectionUtils.isEmpty(calcKeys)) {
			return;
		}

		// 变更的字段触发更新基本单位数量
		if (isCalc(entityId, fieldKey, calcKeys)) {

			// 设置基本数量
			DynamicObject col = getModel().getEntryRowEntity("entryentity", rowIndex);
			// "baseqty" is one fixed field name on every bill, while the other four fields come
			// from the map. On a material change this uses the old unit; the unit set below
			// re-enters this method and recomputes the quantity.
			getModel().setValue("baseqty", CommonUtil.getDesQtyConv(col.getDynamicObject(calcKeys.get("material")),
					col.getDynamicObject(calcKeys.get("unit")), col.getBigDecimal(calcKeys.get("qty")),
					col.getDynamicObject(calcKeys.get("baseunit"))), rowIndex);
		}

		// 变更的是物料，则重新设置基本单位
		if (Objects.equals(fieldKey, calcKeys.get("material"))) {

			Object newValue = e.getChangeSet()[0].getNewValue();
			// Clearing the material (new value null) leaves the unit and base unit unchanged.
			if (Objects.nonNull(newValue)) {
				DynamicObject material = (DynamicObject) newValue;
				// The unit is set first, from purchase info or the base unit, and the base unit is
				// set after it.
				materialChanged(getModel(), calcKeys.get("unit"), material, rowIndex);

				// 设置基本单位
				getModel().setValue(calcKeys.get("baseunit"), material.getLong("baseunit_id"), rowIndex);
			}
		}
	}

	/**
	 * 物料变化之后修改单位
	 * 
	 * @param model
	 * @param propertyName
	 * @param material
	 * @param rowIndex
	 */
	private void materialChanged(IDataModel model, String propertyName, DynamicObject material, int rowIndex) {
		String selectFields = "id,masterid,purchaseunit";
		String entity = model.getDataEntityType().getName();
		DataEntityPropertyCollection properties = EntityMetadataCache.getDataEntityType(entity).getProperties();
		// Purchase info is matched on the material's masterid, not its own id.
		QFilter qFilter = new QFilter("masterid", "=", material.getLong("masterid"));
		// The org-based base data filter is added only when the bill entity has an "org" property;
		// otherwise any purchase info for the master may match.
		if (properties.containsKey("org")) {
			QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("bd_materialpurchaseinfo",
					model.getDataEntity().getLong("org_id"));
			qFilter.and(baseDataFilter);
		}
		// queryOne yields a single record, so at most one purchase info row decides the unit.
		DynamicObject materialPurchaseInfo = QueryServiceHelper.queryOne("bd_materialpurchaseinfo", selectFields,
				new QFilter[] { qFilter });
		if (null != materialPurchaseInfo) {
			long purUnitId = materialPurchaseInfo.getLong("purchaseunit");
			// A purchaseunit of 0 counts as "not set". Example: purchaseunit 0 and baseunit_id 10
			// give unit 10; purchaseunit 25 gives unit 25.
			if (purUnitId == 0) {
				model.setValue(propertyName, material.getLong("baseunit_id"), rowIndex);
			} else {
				model.setValue(propertyName, purUnitId, rowIndex);
			}
		} else {
			model.setValue(propertyName, material.getLong("baseunit_id"), rowIndex);
		}
	}

	/**
	 * 将子页面的实体转换为父页面实体
	 * 
	 * @param view
	 * @return
	 */
	private String getEntityId(IFormView view) {
		String entityId = view.getEntityId();
		// These five bills are edited on their own page; any other page is taken to be embedded
		// and uses its parent's entity id.
		if (Objects.equals("src_demand", entityId)
				|| Objects.equals("src_demand_comp", entityId)
				|| Objects.equals("src_apply", entityId)
				|| Objects.equals("src_materialchg", entityId)
				|| Objects.equals("src_decisionchg", entityId)) {
			return entityId;
		}
		IFormView parentView = view.getParentView();
		// With no parent view the page's own id is returned. It only gets field keys if it is
		// src_project or src_purlist.
		if (Objects.isNull(parentView)) {
			return entityId;
		}
		entityId = parentView.getEntityId();
		return entityId;
	}

	/**
	 * 获取关联字段
	 * 
	 * @param entityId
	 * @return
	 */
	private Map<String, String> getFieldKeys(String entityId) {
		// The four roles are always filled together or not at all.
		Map<String, String> calcKeys = new HashMap<>(4);
		switch (entityId) {
		case "src_project":
		case "src_purlist":
			// 获取计算基本单位数量的关联字段Key
			calcKeys.put("material", "material");
			calcKeys.put("unit", "unit");
			calcKeys.put("qty", "qty");
			calcKeys.put("baseunit", "baseunit");
			break;
		case "src_demand":
		case "src_demand_comp":
			// 获取计算基本单位数量的关联字段Key
			calcKeys.put("material", "material1");
			calcKeys.put("unit", "unit2");
			calcKeys.put("qty", "qty");
			calcKeys.put("baseunit", "baseunit");
			break;
		case "src_apply":
			calcKeys.put("material", "material");
			calcKeys.put("unit", "unit");
			calcKeys.put("qty", "reqqty");
			calcKeys.put("baseunit", "baseunit");
			break;
		case "src_materialchg":
			calcKeys.put("material", "material");
			calcKeys.put("unit", "unit");
			calcKeys.put("qty", "qty");
			calcKeys.put("baseunit", "baseunit");
			break;
		case "src_decisionchg":
			calcKeys.put("material", "material_new");
			calcKeys.put("unit", "unit_new");
			calcKeys.put("qty", "qty_new");
			calcKeys.put("baseunit", "baseunit");
			break;
		// An unknown entity returns an empty map, which every caller treats as "not handled".
		default:
			break;
		}
		return calcKeys;
	}

	/**
	 * 判断当前的字段是属于关联字段中是否为计算基本单位的字段
	 * 
	 * @param entityId
	 * @param fieldKey
	 * @param calcKays
	 * @return
	 */
	private boolean isCalc(String entityId, String fieldKey, Map<String, String> calcKays) {

		boolean isCalc = false;
		// The entity list matches the cases of getFieldKeys, so a non-empty map always reaches the
		// loop.
		switch (entityId) {
		case "src_project":
		case "src_purlist":
		case "src_demand":
		case "src_demand_comp":
		case "src_apply":
		case "src_materialchg":
		case "src_decisionchg":
			for (Map.Entry<String, String> calcKayEntry : calcKays.entrySet()) {
				// The map values (field names) are compared, so a change to the material, unit,
				// quantity or base unit field all trigger recalculation.
				if (Objects.equals(calcKayEntry.getValue(), fieldKey)) {
					isCalc = true;
					break;
				}
			}
			break;
		default:
			break;
		}

		return isCalc;
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		Map<String, String> calcKeys = getFieldKeys(getEntityId(this.getView()));
		if (CollectionUtils.isEmpty(calcKeys)) {
			return;
		}
		// The unit control is looked up by the mapped key and skipped when it is not on the form.
		BasedataEdit unit = (BasedataEdit) this.getControl(calcKeys.get("unit"));
		if (unit != null) {
			unit.addBeforeF7SelectListener(this);
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		String name = beforeF7SelectEvent.getProperty().getName();
		ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
		Map<String, String> calcKeys = getFieldKeys(getEntityId(this.getView()));
		if (CollectionUtils.isEmpty(calcKeys)) {
			return;
		}
		// Only the mapped unit field is filtered; other F7 fields pass through untouched.
		if (Objects.equals(name, calcKeys.get("unit"))) {
			int row = beforeF7SelectEvent.getRow();
			DynamicObject material = (DynamicObject) getModel().getValue(calcKeys.get("material"), row);
			// With no material on the row, no filter is added and the picker shows its normal
			// list.
			if (material == null) {
				return;
			}
			List<Object> ids = new ArrayList<Object>();
			// The base unit is seeded first, and the conversion lookup below matches it as either
			// source or target unit.
			ids.add(material.getLong("baseunit_id"));
			QFilter qFilter = new QFilter("srcmuid", "in", ids);
			qFilter.or("desmuid", "in", ids);
			QFilter[] filters1 = new QFilter[] { qFilter };
			Map<Object, DynamicObject> result = BusinessDataServiceHelper.loadFromCache(
					"bd_measureunitconv", "srcmuid,desmuid,numerator, denominator, converttype", filters1);
			// Both ends of each conversion are added. Example: base unit kg with a kg→t conversion
			// yields ids kg, kg, t; duplicates do no harm in an "in" filter.
			result.forEach((key, info) -> {
				ids.add(info.getLong("srcmuid_id"));
				ids.add(info.getLong("desmuid_id"));
			});

			// Units registered for this exact material (by primary key) in bd_multimeasureunit are
			// added as well.
			QFilter[] filters = new QFilter[] { new QFilter("materialid", "=", material.getPkValue()) };
			String selectFields = "id,measureunitid.id";
			Map<Object, DynamicObject> multimeasureunits = BusinessDataServiceHelper
					.loadFromCache("bd_multimeasureunit", selectFields, filters);
			multimeasureunits.forEach((key, info) -> {
				ids.add(info.getLong("measureunitid.id"));
			});
			// The picker is limited to the collected ids and allows only one choice.
			showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", ids));
			showParameter.setMultiSelect(false);
		}
	}

}

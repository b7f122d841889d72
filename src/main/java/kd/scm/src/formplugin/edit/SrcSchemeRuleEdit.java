/*
 * Backs the index-rule dialog. On creation it takes the parent's entry id and fills the grid with
 * the rules saved for that entry. When none exist, it fills the grid from the rows of the index
 * library passed in. After a successful save it rewrites the stored rules and returns a summary to
 * the parent: the item names joined by commas and the highest item score.
 */
package kd.scm.src.formplugin.edit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;

public class SrcSchemeRuleEdit extends AbstractFormPlugin {

	@Override
	public void afterCreateNewData(EventObject evt) {
		super.afterCreateNewData(evt);
		// 给基础字段赋初始值
		this.setDefaultValue();
		// 构建分录数据
		this.createEntry();
	}

	private void setDefaultValue() {
		Map<String, Object> paramMap = this.getView().getFormShowParameter().getCustomParams();
		// The caller must pass "entryid" as a Long; a missing value makes this unboxing cast
		// throw.
		long entryId = (long) paramMap.get("entryid");
		this.getModel().setValue("entryid", entryId);
	}

	/**
	 * 加载指标规则分录，为空时复制指标库
	 */
	private void createEntry() {
		AbstractFormDataModel model = (AbstractFormDataModel) this.getView().getModel();
		// Clearing first stops the load below from adding to rows already in the grid.
		model.deleteEntryData("entryentity");
		QFilter qfilters = new QFilter("entryid", "=", PdsCommonUtils.object2Long(this.getModel().getValue("entryid")));
		// Key and sequence fields are left out of the copied values for both loads below.
		Set<String> excFields = new HashSet<>();
		excFields.add("id");
		excFields.add("seq");
		excFields.add("fseq");
		TemplateUtil.loadCompEntryData(this.getView(), "src_schemerulef7", qfilters, excFields,
				"entryentity", "fseq", false);
		// 数据为空，复制指标库
		if (model.getEntityEntity("entryentity").size() == 0) {
			// Only a positive library id starts the fallback; otherwise the grid stays empty.
			long billId = PdsCommonUtils.object2Long(PdsCommonUtils.getCustomParamValue(this.getView(), "indexlib"));
			if (billId > 0) {
				QFilter indexFilters = new QFilter("billid", "=", billId);
				TemplateUtil.loadCompEntryData(this.getView(), "src_indexentryf7", indexFilters, excFields,
						"entryentity", "fseq", false);
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		OperationResult result = args.getOperationResult();
		// Rules are rewritten only after the form's own save succeeds, so a failed save leaves the
		// stored rules as they were.
		if (null != result && result.isSuccess() && "save".equals(args.getOperateKey())) {
			this.saveIndexRule();
		}
	}

	/**
	 * 保存
	 */
	private void saveIndexRule() {
		long entryId = PdsCommonUtils.object2Long(this.getModel().getValue("entryid"));
		QFilter qfilters = new QFilter("entryid", "=", entryId);
		// Rules are saved by delete-then-insert. All earlier rules for this entry go first, so an
		// emptied grid leaves none and returns no rule text to the parent.
		DeleteServiceHelper.delete("src_schemerulef7", qfilters.toArray());
		DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
		if (rows.size() == 0) {
			this.getView().returnDataToParent(new HashMap<>());
			return;
		}

		List<DynamicObject> indexRuleList = new ArrayList<>(rows.size());
		int index = 1;
		StringBuilder sb = new StringBuilder();
		BigDecimal maxValue = BigDecimal.ZERO;
		// Each grid row becomes a new src_schemerulef7 record, numbered from 1 in grid order
		// whatever its earlier sequence.
		for (DynamicObject row : rows) {
			DynamicObject indexRuleObj = BusinessDataServiceHelper.newDynamicObject("src_schemerulef7");
			indexRuleObj.set("entryid", entryId);
			indexRuleObj.set("fseq", index);
			indexRuleObj.set("item", row.get("item"));
			indexRuleObj.set("itemvalue", row.get("itemvalue"));
			indexRuleObj.set("valuefrom", row.get("valuefrom"));
			indexRuleObj.set("valueto", row.get("valueto"));
			indexRuleObj.set("itemscore", row.get("itemscore"));
			indexRuleObj.set("itemminscore", row.get("itemminscore"));
			indexRuleObj.set("itemmaxscore", row.get("itemmaxscore"));
			indexRuleObj.set("note", row.get("note"));
			indexRuleList.add(indexRuleObj);;
			// Each item is followed by a comma, so rows A and B build "A,B,".
			sb.append(row.getString("item")).append(',');
			// maxValue starts at zero, so scores of zero or below never raise it; scores 5, 8 and
			// 3 give 8.
			if (row.getBigDecimal("itemscore").compareTo(maxValue) > 0) {
				maxValue = row.getBigDecimal("itemscore");
			}
			index++;
		}
		PdsCommonUtils.saveDynamicObjects(indexRuleList);
		// 返回数据给父界面
		Map<String, Object> returnData = new HashMap<>();
		// Cutting at the last comma drops the trailing one, so "A,B," becomes "A,B".
		returnData.put("indexrule", sb.substring(0, sb.toString().lastIndexOf(',')));
		returnData.put("maxvalue", maxValue);
		this.getView().returnDataToParent(returnData);
	}
}

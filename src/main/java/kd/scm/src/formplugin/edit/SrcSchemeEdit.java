/*
 * Edits an evaluation scheme whose entry rows list indexes with scores, reminder values and
 * thresholds. The scheme type comes from the parent form's "schemetype" custom parameter. It
 * defaults to "1" and is blank when there is no parent. The scheme type picks the default index
 * class and the base types offered in the type lookup. On save, checkSumScore validates every row
 * and the total. Only if it passes are the rows stamped with the class, score method and total,
 * and the match fields recorded; otherwise the save is cancelled. After a save, the src_indexf7
 * records keyed by the entry row ids are reloaded and saved, and the score and expert count are
 * written back to the parent row. Whether the type's basetype is "6" decides if the per-row
 * indextype field is shown and required.
 */
package kd.scm.src.formplugin.edit;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 功能描述 方案编辑插件
 */
public class SrcSchemeEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		setDefaultValue();
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// A stored scheme with no scheme type is filled in and saved at once. The changed flag is
		// then reset, so the form does not treat this as an unsaved edit.
		if (StringUtils.isBlank(getModel().getValue("schemetype"))) {
			getModel().setValue("schemetype", getSchemeType());
			PdsCommonUtils.saveDynamicObjects(getModel().getDataEntity(true));
			getModel().setDataChanged(false);
		}
	}

	@Override
	public void afterBindData(EventObject evt) {
		super.afterBindData(evt);
		setIndexTypeMustInput();
		setBaseDataCombListValue();
	}

	@Override
	public void propertyChanged(PropertyChangedArgs evt) {
		super.propertyChanged(evt);
		String propertyName = evt.getProperty().getName();
		switch (propertyName) {
		case "type":
			setIndexTypeMustInput();
			break;

		case "indexlib":
			setIsOpinion(evt);
			break;

		case "valuebizobject":
			// Only the first entry of the change set is handled, so the combo list follows the row
			// that was changed first.
			setBaseDataCombListValue(evt.getChangeSet()[0].getRowIndex());
			break;
		}
	}

	/**
	 * 设置默认值
	 */
	private void setDefaultValue() {
		// Without a parent view the scheme type is blank: schemetype stays blank, no case matches
		// and type is left empty.
		String schemeType = getSchemeType();
		if (StringUtils.isBlank(getModel().getValue("schemetype"))) {
			getModel().setValue("schemetype", schemeType);
		}

		if (StringUtils.isBlank(getModel().getValue("type"))) {
			// Scheme types 1 to 4 map to index classes SYS001, SYS004, SYS005 and SYS008. For
			// example, a parent passing schemetype "2" defaults type to SYS004.
			switch (schemeType) {
			case "1":
				getModel().setValue("type", PdsCommonUtils.getBasedataIdByNumber("src_indexclass", "SYS001"));
				break;

			case "2":
				getModel().setValue("type", PdsCommonUtils.getBasedataIdByNumber("src_indexclass", "SYS004"));
				break;

			case "3":
				getModel().setValue("type", PdsCommonUtils.getBasedataIdByNumber("src_indexclass", "SYS005"));
				break;

			case "4":
				getModel().setValue("type", PdsCommonUtils.getBasedataIdByNumber("src_indexclass", "SYS008"));
				break;
			}
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		String operateKey = ((AbstractOperate) evt.getSource()).getOperateKey();
		if (StringUtils.equals("save", operateKey)) {
			// checkSumScore also writes schemescore and isbizscore. It must run before
			// setEntryValue, which copies schemescore into every row.
			if (checkSumScore()) {
				setEntryValue();
				// Scheme type "4" takes its match fields from src_evaluateconfig; every other type
				// uses src_bidopen_config.
				if ("4".equals(getModel().getDataEntity().getString("schemetype"))) {
					getModel().setValue("matchfield",
							ExtFilterUtils.getMatchFields(getView(), "src_evaluateconfig"));
				} else {
					getModel().setValue("matchfield",
							ExtFilterUtils.getMatchFields(getView(), "src_bidopen_config"));
				}
				
			} else {
				evt.setCancel(true);
			}
		}

	}

	/**
	 * Checks every row and collects all messages into one notification instead of stopping at the
	 * first error. It also sets schemescore and isbizscore even when the check fails.
	 */
	private boolean checkSumScore() {
		DynamicObjectCollection rows = getModel().getDataEntity(true)
				.getDynamicObjectCollection("entryentity");
		BigDecimal sumScore = BigDecimal.ZERO;
		StringBuilder sb = new StringBuilder();
		int allBizCount = 0, isScoreTaskCount = 0;
		for (DynamicObject row : rows) {

			BigDecimal score = row.getBigDecimal("score");
			BigDecimal lowvalue = row.getBigDecimal("lowvalue");
			BigDecimal hightvalue = row.getBigDecimal("hightvalue");
			BigDecimal threshold = row.getBigDecimal("threshold");
			String indexName = row.getString("index");
			boolean isThreshold = row.getBoolean("isthreshold");
			boolean isFitted = row.getBoolean("isfitted");
			// 【提醒值（<=）】不能大于【标准分值】 【提醒值（>=）】
			// 不能大于【标准分值】
			if (lowvalue.compareTo(BigDecimal.ZERO) > 0 && lowvalue.compareTo(score) > 0) {
				sb = sb.append(indexName).append(": ")
						.append(ResManager.loadKDString("“提醒值(<=)”不能大于“标准分值”。",
								"SrcSchemeEdit_0", "scm-src-formplugin", new Object[0]))
						.append("\n");
			}
			if (hightvalue.compareTo(BigDecimal.ZERO) > 0 && hightvalue.compareTo(score) > 0) {
				sb = sb.append(indexName).append(": ")
						.append(ResManager.loadKDString("“提醒值(>=)”不能大于“标准分值”。",
								"SrcSchemeEdit_1", "scm-src-formplugin", new Object[0]))
						.append("\n");
			}
			// The comparison is strict: lowvalue 5 with hightvalue 5 fails, and so does lowvalue 3
			// with hightvalue 0.
			if (lowvalue.compareTo(BigDecimal.ZERO) > 0 && lowvalue.compareTo(hightvalue) >= 0) {
				sb = sb.append(indexName).append(": ")
						.append(ResManager.loadKDString("“提醒值(<=)”应小于“提醒值(>=)”。",
								"SrcSchemeEdit_2", "scm-src-formplugin", new Object[0]))
						.append("\n");
			}
			// A score of zero or less is allowed only when a row is both a threshold and a fitted
			// item.
			if ((!isThreshold || !isFitted) && score.compareTo(BigDecimal.ZERO) <= 0) {
				sb = sb.append(indexName).append(": ")
						.append(ResManager.loadKDString("非门槛值、非符合项的标准分值应大于0。",
								"SrcSchemeEdit_5", "scm-src-formplugin", new Object[0]))
						.append("\n");
			}
			// A threshold row that is not a fitted item needs a positive threshold.
			if (isThreshold && !isFitted && threshold.compareTo(BigDecimal.ZERO) <= 0) {
				sb = sb.append(indexName).append(": ")
						.append(ResManager.loadKDString("门槛值应大于0。",
								"SrcSchemeEdit_6", "scm-src-formplugin", new Object[0]))
						.append("\n");
			}

			// 当标准分值大于0时，门槛值应小于标准分值。
			if (threshold.compareTo(BigDecimal.ZERO) > 0 && threshold.compareTo(score) > 0 &&
					score.compareTo(BigDecimal.ZERO) > 0) {
				sb = sb.append(indexName).append(": ")
						.append(ResManager.loadKDString("门槛值应小于标准分值。",
								"SrcSchemeEdit_3", "scm-src-formplugin", new Object[0]))
						.append("\n");
			}
			// Every row's score is added, including rows scored zero.
			sumScore = sumScore.add(score);

			String baseType = row.getString("indextype.basetype");
			// Only rows whose index type has basetype "2" are counted for the score-task rule.
			if ("2".equals(baseType)) {
				allBizCount++;
				if (row.getBoolean("isscoretask")) {
					isScoreTaskCount++;
				}
			}
		}
		getModel().setValue("schemescore", sumScore);
		String scoremethod = getModel().getDataEntity().getString("scoremethod");
		// Score method "3" is exempt from the total. Otherwise rows scoring 60 and 30 give 90,
		// which fails.
		if (!"3".equals(scoremethod) && sumScore.compareTo(new BigDecimal("100")) != 0) {
			sb.append(
					ResManager.loadKDString("标准分值合计需为满分100分。", "SrcSchemeEdit_4", "scm-src-formplugin", new Object[0]));
		}
		// Three basetype-"2" rows with one score task give a mixed error. All three give
		// isbizscore "1", and none give "0".
		if (allBizCount > 0 && isScoreTaskCount > 0 && allBizCount != isScoreTaskCount) {
			sb.append(ResManager.loadKDString("在同一个方案中，商务指标类型要么都下达评标任务，要么都不下达，不允许部分下达，部分不下达，请修改配置。",
					"SrcSchemeEdit_7", "scm-src-formplugin", new Object[0]));
		} else if (isScoreTaskCount > 0) {
			getModel().setValue("isbizscore", "1");
		} else {
			getModel().setValue("isbizscore", "0");
		}
		// Any collected message blocks the save.
		if (sb.length() > 0) {
			getView().showErrorNotification(sb.toString());
			return false;
		}
		return true;
	}

	/**
	 * 设置行值
	 */
	private void setEntryValue() {
		DynamicObjectCollection rows = getModel().getDataEntity(true)
				.getDynamicObjectCollection("entryentity");
		for (int index = 0; index < rows.size(); index++) {
			// isSynthesizeScore reads the header type, so every row takes the same branch.
			// Synthesize schemes keep each row's own index type as its class; others copy the
			// header type into both indextype and indexclass.
			if (isSynthesizeScore()) {
				getModel().setValue("indexclass", rows.get(index).getLong("indextype.id"), index);
			} else {
				getModel().setValue("indextype", getModel().getDataEntity().getLong("type.id"),
						index);
				getModel().setValue("indexclass", getModel().getDataEntity().getLong("type.id"),
						index);
			}
			getModel().setValue("entryscoremethod", getModel().getValue("scoremethod"), index);
			getModel().setValue("entryschemescore", getModel().getValue("schemescore"), index);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		super.afterDoOperation(evt);
		String op_key = evt.getOperateKey();
		switch (op_key) {
		case "indexlib":
			OpenFormUtils.openListPage(getView(), "src_index", ShowType.MainNewTabPage, null, null,
					null);
			break;

		case "grade":
			OpenFormUtils.openListPage(getView(), "src_expertgrade", ShowType.MainNewTabPage, null,
					null, null);
			break;

		case "save":
			DynamicObjectCollection rows = getModel().getDataEntity(true)
					.getDynamicObjectCollection("entryentity");
			// An empty entry also skips the write-back to the parent form.
			if (null == rows || rows.size() == 0) {
				return;
			}

			// The entry row primary keys are used as ids for loading src_indexf7 records, which
			// are then saved unchanged through PdsCommonUtils.
			List<Long> pkIds = rows.stream().map(e -> e.getPkValue())
					.map(PdsCommonUtils::object2Long).collect(Collectors.toList());
			String selectFields = DynamicObjectUtil.getSelectfields("src_indexf7", false);
			QFilter qfilter = new QFilter("id", "in", pkIds);
			DynamicObject[] indexObjs = BusinessDataServiceHelper.load("src_indexf7", selectFields,
					qfilter.toArray());
			PdsCommonUtils.saveDynamicObjects(indexObjs);
			
			this.resetAptitudeConfig();
			break;

		}
	}

	/**
	 * 回写父页面的总分和专家人数
	 */
	public void resetAptitudeConfig() {
		// The write-back happens only for a scheme linked to a project. The parent row index comes
		// from the "index" custom parameter.
		if (getModel().getDataEntity().getLong("projectid") > 0) {
			int index = PdsCommonUtils.object2Integer(PdsCommonUtils.getCustomParamValue(getView(), "index"));
			// Sumscore is written back only for the two aptitude config parents, while expertcount
			// is written for any parent. sendFormAction then pushes the parent's changes to its
			// client view.
			if ("src_aptitudeconfig".equals(getView().getParentView().getEntityId())
					|| "src_aptitudeconfig2".equals(getView().getParentView().getEntityId())) {
				getView().getParentView().getModel().setValue("sumscore", getModel().getValue("sumscore"), index);
			}
			getView().getParentView().getModel().setValue("expertcount", getModel().getValue("expertcount"), index);

			getView().sendFormAction(getView().getParentView());
		}
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit type = (BasedataEdit) this.getControl("type");
		if (Objects.nonNull(type)) {
			type.addBeforeF7SelectListener(this);
		}

		BasedataEdit indexLib = (BasedataEdit) this.getControl("indexlib");
		if (Objects.nonNull(indexLib)) {
			indexLib.addBeforeF7SelectListener(this);
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
		QFilter qFilter = null;
		String key = beforeF7SelectEvent.getProperty().getName();
		switch (key) {
		case "type":
			qFilter = new QFilter("basetype", "in", getBaseType());
			listShowParameter.getListFilterParameter().setFilter(qFilter);
			break;

		case "indexlib":
			// A blank scheme type counts as "1". Only that type, and only outside synthesize
			// scoring, limits the index library to the index class whose number equals the header
			// type's number.
			String schemeType = PdsCommonUtils.object2String(getModel().getValue("schemetype"), "1");
			if ("1".equals(schemeType) && !isSynthesizeScore()) {
				String typeNumber = getModel().getDataEntity().getString("type.number");
				qFilter = new QFilter("indexclass.number", "=", typeNumber);
				listShowParameter.getListFilterParameter().setFilter(qFilter);
			}
			break;
		}
	}

	/**
	 * 获取方案类型
	 *  @return schemeType 方案类型
	 */
	private String getSchemeType() {
		IFormView parentView = getView().getParentView();
		if (Objects.isNull(parentView)) {
			return "";
		}
		
		Map<String, Object> params = parentView.getFormShowParameter().getCustomParams();
		return PdsCommonUtils.object2String(params.get("schemetype"), "1");
	}

	/**
	 * 获取指标类型编码
	 *  @return baseTypeSet
	 */
	private Set<String> getBaseType() {
		// Type "1" allows base types 1, 2, 3 and 6, type "2" allows 4 and 7, type "3" allows 5,
		// and type "4" allows 8. Any other value, including blank, yields an empty set.
		Set<String> baseTypeSet = new HashSet<>(3);
		String schemeType = getSchemeType();
		switch (schemeType) {
		case "1":
			baseTypeSet.add("1");
			baseTypeSet.add("2");
			baseTypeSet.add("3");
			baseTypeSet.add("6");
			break;

		case "2":
			baseTypeSet.add("4");
			baseTypeSet.add("7");
			break;

		case "3":
			baseTypeSet.add("5");
			break;

		case "4":
			baseTypeSet.add("8");
			break;

		}
		return baseTypeSet;
	}

	/**
	 * 判断是否为综合评分
	 */
	private boolean isSynthesizeScore() {
		// A missing type reads as "" here, so it is treated as not synthesize.
		String baseType = PdsCommonUtils.object2String(getModel().getDataEntity().get("type.basetype"), "");
		if (baseType.equals("6")) {
			return true;
		}

		return false;
	}

	/**
	 * The per-row index type is visible and required only for synthesize scoring, and it is hidden
	 * and optional otherwise.
	 */
	private void setIndexTypeMustInput() {
		if (isSynthesizeScore()) {
			getView().setVisible(true, "indextype");
			((BasedataEdit) getView().getControl("indextype")).setMustInput(true);
		} else {
			getView().setVisible(false, "indextype");
			((BasedataEdit) getView().getControl("indextype")).setMustInput(false);
		}
	}

	/**
	 * 设置是否关联评审意见
	 * 
	 * @param evt
	 */
	private void setIsOpinion(PropertyChangedArgs evt) {
		Object newValue = evt.getChangeSet()[0].getNewValue();
		int index = evt.getChangeSet()[0].getRowIndex();
		// A cleared index library sets isopinion to "0". A chosen library gives "1" only if its
		// own entryentity has rows.
		if (null == newValue) {
			getModel().setValue("isopinion", "0", index);
			return;
		}

		DynamicObjectCollection rows = ((DynamicObject) newValue)
				.getDynamicObjectCollection("entryentity");
		if (null == rows || rows.size() == 0) {
			getModel().setValue("isopinion", "0", index);
		} else {
			getModel().setValue("isopinion", "1", index);
		}
	}

	/**
	 * 设置基础资料选择字段值
	 */
	private void setBaseDataCombListValue() {
		for (int index = 0; index < getModel().getEntryRowCount("entryentity"); index++) {
			setBaseDataCombListValue(index);
		}
	}

	private void setBaseDataCombListValue(int index) {
		DynamicObject row = getModel().getEntryRowEntity("entryentity", index);
		
		// Only rows with value type "9" and a chosen business object refresh the "fieldname" combo
		// list, using that object's number.
		if ("9".equals(row.getString("valuetype"))) {
			DynamicObject valuebizobject = row.getDynamicObject("valuebizobject");
			if (null != valuebizobject) {
				PdsCommonUtils.setCombListValue(getView(), valuebizobject.getString("number"), "fieldname");
			}
		}
	}

}

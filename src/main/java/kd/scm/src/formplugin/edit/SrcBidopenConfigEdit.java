/*
 * Runs an evaluation-configuration form that opens inside a parent form whose data entity it
 * treats as the project. When data binds, it sets header flags from the parent. It narrows F7
 * lookups for index type, scheme, package and expert fields. It keeps entry rows in step with
 * header ratios, score type and index type. Save and submit run one fixed sequence: save first
 * recalculates base and minimum scores, then both drop rows with no index type, fill missing
 * packages, derive the ratios from row weights and check the business-score flag. The batch
 * operation opens a modal page whose returned rows closedCallBack expands into new entry rows.
 */
package kd.scm.src.formplugin.edit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.carryvalue.PdsCarryValueFacade;
import kd.scm.pds.common.expertfilter.expertfilter.ExpertFilterUtils;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.mytask.SrcMyTaskContext;
import kd.scm.pds.common.mytask.SrcMyTaskFacade;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsCompConfigUtil;
import kd.scm.src.common.bidopen.SrcBidOpenUtils;
import kd.scm.src.common.util.SrcBidAssessUtils;
import kd.scm.src.common.util.SrcUsualUserUtils;
import kd.scm.src.common.util.SrcWinruleUtils;

/**
 * 评审配置单据
 */
public class SrcBidopenConfigEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {
	/**
	 * Hides the usualuser and queryriskinfo controls only when the parent form's entity is
	 * src_bidassess. Without a parent view, nothing is hidden.
	 */
	@Override
	public void afterBindData(final EventObject e) {
		super.afterBindData(e);
		final IFormView parentView = this.getView().getParentView();
		// 从招标评审打开时隐藏常用人员和风险查询
		if (null == parentView) {
			return;
		}
		final String entityId = parentView.getEntityId();
		if (Objects.equals(entityId, "src_bidassess")) {
			this.getView().setVisible(Boolean.FALSE, new String[] { "usualuser", "queryriskinfo" });
		}
	}

	/**
	 * Prepares header values before binding, and only when the parent view passes the bill-type
	 * check. It may pull values from the parent into this component, sets the multi-package flag
	 * from the parent's manage type, and locks the hide-supplier flag for supplier-opened
	 * projects.
	 */
	@Override
	public void beforeBindData(final EventObject evt) {
		super.beforeBindData(evt);
		final IFormView parentView = this.getView().getParentView();
		if (!PdsCommonUtils.isValidBillType(parentView)) {
			return;
		}
		// When the parent is a project and its template has changed, values are carried from the
		// parent's srctype into this component only, keyed by this form's entity id.
		if (PdsCompConfigUtil.parentIsProject(this.getView())
				&& PdsCompConfigUtil.isTemplateChanged(this.getView())) {
			final List<String> defaultCompKeyList = new ArrayList<>(1);
			defaultCompKeyList.add(this.getView().getEntityId());
			PdsCarryValueFacade.carryValueToComponent(this.getView().getParentView(), "srctype",
					defaultCompKeyList);
		}
		// 项目管理类型=分包采购的时候，默认为勾选多标段信息
		if (PdsCompConfigUtil.parentIsProject(this.getView())) {
			// The manage type goes through String.valueOf, so a null value becomes "null" and
			// ismultipackage ends up false. Only the value "2" turns it on.
			final Object manageType = parentView.getModel().getValue("managetype");

			if (Objects.equals("2", String.valueOf(manageType))) {
				this.getModel().setValue("ismultipackage", Boolean.valueOf(true));
			} else {
				this.getModel().setValue("ismultipackage", Boolean.valueOf(false));
			}
		}
		// 按供应商入围项目，初始化时，不允许隐藏供应商
		if (PdsCommonUtils.isOpenBySupplier(parentView.getModel().getDataEntity())) {
			this.getModel().setValue("ishidesupplier", Boolean.valueOf(false));
			// Besides forcing the value to false, the field is disabled and hidden, so the user
			// cannot switch supplier hiding back on.
			this.getView().setEnable(Boolean.valueOf(false), new String[]{"ishidesupplier"});
			this.getView().setVisible(false, new String[]{"ishidesupplier"});
		}
	}

	/**
	 * Registers this plugin as the before-F7 listener for five basedata fields. A control missing
	 * from the layout is skipped, so beforeF7Select only ever sees keys whose controls exist.
	 */
	@Override
	public void registerListener(final EventObject e) {
		super.registerListener(e);
		final BasedataEdit indexType = (BasedataEdit) this.getView().getControl("indextype");
		if (indexType != null) {
			indexType.addBeforeF7SelectListener(this);
		}
		final BasedataEdit scheme = (BasedataEdit) this.getView().getControl("scheme");
		if (scheme != null) {
			scheme.addBeforeF7SelectListener(this);
		}
		final BasedataEdit pack = (BasedataEdit) this.getView().getControl("package");
		if (pack != null) {
			pack.addBeforeF7SelectListener(this);
		}

		final BasedataEdit scorer = (BasedataEdit) this.getView().getControl("scorer");
		if (scorer != null) {
			scorer.addBeforeF7SelectListener(this);
		}

		final BasedataEdit agent = (BasedataEdit) this.getView().getControl("agent");
		if (agent != null) {
			agent.addBeforeF7SelectListener(this);
		}
	}

	/**
	 * Reacts to edits by field key, mostly on entryentity rows: index type, scheme and attachment
	 * changes use the row index from the first change-set entry, while score type, score method,
	 * project flag and business ratio act on the header.
	 */
	@Override
	public void propertyChanged(final PropertyChangedArgs e) {
		super.propertyChanged(e);
		final String key = e.getProperty().getName();
		final IDataModel model = this.getModel();
		switch (key) {
		case "indextype":
			final int index = e.getChangeSet()[0].getRowIndex();
			final DynamicObject row = model.getEntryRowEntity("entryentity", index);
			final DynamicObject indexTypeObj = row.getDynamicObject("indextype");
			// The scheme is cleared before any new pick, so a scheme chosen for the old index type
			// never survives a change. If the index type is cleared, the weight is cleared too.
			model.setValue("scheme", null, index);
			if (null == indexTypeObj) {
				model.setValue("weight", null, index);
			} else {
				final Map<String, Object> paramMap = new HashMap<>(2);
				paramMap.put("indextypeid", SrmCommonUtil.getPkValue(indexTypeObj));
				paramMap.put("scoretype", model.getDataEntity().getString("scoretype"));
				paramMap.put("scoremethod", model.getDataEntity().getString("scoremethod"));
				SchemeFilterUtils.autoSetScheme(this.getView(), index, paramMap, model);
				// 根据基础数据的属性填入相对应的占比
				final String baseType = indexTypeObj.getString("basetype");
				// The row weight copies the header ratio that matches the index type's basetype: 1
				// technical, 2 business, 3 other, 6 synthesis. Example: basetype 2 with ratio_biz
				// 40 gives weight 40. Any other basetype leaves the weight unchanged.
				switch (baseType) {
				case "1":
					model.setValue("weight", model.getValue("ratio_tec"), index);
					break;
				case "2":
					model.setValue("weight", model.getValue("ratio_biz"), index);
					break;
				case "3":
					model.setValue("weight", model.getValue("ratio_oth"), index);
					break;
				case "6":
					model.setValue("weight", model.getValue("ratio_syn"), index);
					break;
				default:
					break;
				}
			}
			break;
		case "scoretype":
			// 自动取得一条评标方案填入
			final String scoreType = PdsCommonUtils.object2String(e.getChangeSet()[0].getNewValue(), "1");
			final Map<String, Object> paramMap = new HashMap<>(2);
			paramMap.put("scoretype", scoreType);
			final DynamicObjectCollection rows = model.getEntryEntity("entryentity");
			for (int i = 0; i < rows.size(); i++) {
				paramMap.put("indextypeid",
						SrmCommonUtil.getPkValue(rows.get(i).getDynamicObject("indextype")));
				final long schemeId = SchemeFilterUtils.getFirstSchemeId(
						this.getView().getParentView().getModel().getDataEntity(),
						this.getView().getEntityId(), paramMap);
				// A scheme id of 0 means no matching scheme was found, so the row's scheme is
				// cleared instead of keeping a stale one.
				if (schemeId == 0) {
					model.setValue("scheme", null, i);
				} else {
					model.setValue("scheme", schemeId, i);
				}
			}
			break;
		case "scheme":
			//公式
			SrcBidOpenUtils.setProjectSchemeValue(getView(), e);
			break;
		case "bidattach":
			final ChangeData[] changeSet = e.getChangeSet();
			final int rowIndex = changeSet[0].getRowIndex();
			final Object newValue = changeSet[0].getNewValue();
			if (rowIndex < 0) {
				return;
			}
			if (newValue == null) {
				return;
			}
			// The file names of all attachments, each without its last extension, are joined with
			// no separator into the row's bidname. Example: "spec.pdf" and "price.xlsx" give
			// "specprice". A name with no dot is used whole.
			final DynamicObjectCollection bidattachs = (DynamicObjectCollection) newValue;
			String attachName;
			int lastIndexOf;
			final StringBuffer strbuf = new StringBuffer();
			for (final DynamicObject bidattach : bidattachs) {
				attachName = bidattach.getString("fbasedataid.name");
				lastIndexOf = attachName.lastIndexOf('.');
				// 无扩展名时取完整文件名
				if (lastIndexOf < 0) {
					lastIndexOf = attachName.length();
				}
				strbuf.append(attachName, 0, lastIndexOf);
			}
			model.setValue("bidname", strbuf, rowIndex);
			break;
		// Changing either field deletes every entryentity row. Rows must then be re-entered or
		// filled by the batch operation.
		case "isbyproject":
		case "scoremethod":
			this.getModel().deleteEntryData("entryentity");
			break;
		// A user edit of the business ratio always recomputes base and minimum scores, even when
		// they already hold values, because isNeedChanged is true.
		case "ratio_biz":
			final BigDecimal newVal = (BigDecimal) e.getChangeSet()[0].getNewValue();
			calcBaseScore_MinScore(newVal, true);
			break;
		}
	}

	/**
	 * 按字段修改F7查询条件。
	 * 
	 * @param evt 事件
	 */
	@Override
	public void beforeF7Select(final BeforeF7SelectEvent evt) {
		// Each case adds filters to the F7 list or cancels the lookup. A key with no case leaves
		// the lookup untouched.
		final IDataModel model = this.getModel();
		final String key = evt.getProperty().getName();
		switch (key) {
		case "indextype":
			final String sourceMethod = evt.getSourceMethod();
			// Lookups triggered by setItemByNumber, as opposed to the user opening the list, get
			// no basetype filter.
			if (Objects.equals(sourceMethod, "setItemByNumber")) {
				return;
			}
			// 获取单据的技术、商务、其他分占比，加到过滤条件中
			final List<String> indexTypes = new ArrayList<>(3);
			// Basetypes 1, 2 and 3 are allowed when isFinalValue holds or their own header ratio
			// is above zero. Basetype 6 is allowed only when ratio_syn is above zero. Example: not
			// final, ratio_tec 60, ratio_biz 40, others 0 gives basetype in (1, 2). An empty list
			// shows a message and cancels the lookup.
			if (SrcBidAssessUtils.isFinalValue(this.getModel())
					|| model.getDataEntity().getBigDecimal("ratio_tec").compareTo(BigDecimal.ZERO) > 0) {
				indexTypes.add("1");
			}
			if (SrcBidAssessUtils.isFinalValue(this.getModel())
					|| model.getDataEntity().getBigDecimal("ratio_biz").compareTo(BigDecimal.ZERO) > 0) {
				indexTypes.add("2");
			}
			if (SrcBidAssessUtils.isFinalValue(this.getModel())
					|| model.getDataEntity().getBigDecimal("ratio_oth").compareTo(BigDecimal.ZERO) > 0) {
				indexTypes.add("3");
			}
			if (model.getDataEntity().getBigDecimal("ratio_syn").compareTo(BigDecimal.ZERO) > 0) {
				indexTypes.add("6");
			}

			if (indexTypes.size() == 0) {
				this.getView().showMessage(ResManager.loadKDString(
						"请先维护技术标占比/商务标占比/商务综合/评标综合占比，再选择指标类型。",
						"SrcBidopenConfigEdit_1", "scm-src-formplugin", new Object[0]));
				evt.setCancel(true);
			} else {
				final ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
				formShowParameter.getListFilterParameter().getQFilters()
						.add(new QFilter("basetype", "in", indexTypes));
			}
			break;
		// F7标段需根据当前单据的项目ID过滤，否则如果其他项目标段同名的话会导致方案对不上
		case "package":
			// The package list is limited to rows whose project equals this form's own primary
			// key, read from the full data entity.
			final DynamicObject data = model.getDataEntity(true);
			final QFilter filter = new QFilter("project", "=", data.getPkValue());
			final ListShowParameter packageShowParameter = (ListShowParameter) evt
					.getFormShowParameter();
			packageShowParameter.getListFilterParameter().getQFilters().add(filter);
			break;
		case "scorer":
		case "agent":
			// 专家过滤
			final String expertType = ExpertFilterUtils.inviteExpertType();
			if (null != expertType) {
				final Map<String, Object> paramMap = new HashMap<>(1);
				// 是否专家过滤必填
				paramMap.put("ismustinput", true);
				ExpertFilterUtils.setExpertF7Filter(evt,
						this.getModel().getDataEntity().getDynamicObject("projectf7"),
						"src_scorertask_" + expertType + "_" + "filter", paramMap);
			}
			break;
		case "scheme":
			// The scheme lookup uses the clicked row's index type plus the header score type and
			// method, with scheme type "1", and marks the filter as required. With no parent view,
			// no scheme filter is added.
			final DynamicObject obj = model.getEntryRowEntity("entryentity", evt.getRow());
			final Map<String, Object> paramMap = new HashMap<>(8);
			paramMap.put("indextypeid", SrmCommonUtil.getPkValue(obj.getDynamicObject("indextype")));
			paramMap.put("scoretype", model.getDataEntity().getString("scoretype"));
			paramMap.put("scoremethod", model.getDataEntity().getString("scoremethod"));
			paramMap.put("schemetype", "1");
			//公式过滤必填
			paramMap.put("ismustinput", true);
			//公式过滤
			final IFormView parentView = this.getView().getParentView();
			if (null != parentView) {
				SchemeFilterUtils.setSchemeF7Filter(evt, parentView.getModel().getDataEntity(),
						this.getView().getEntityId(), paramMap);
			}
			break;
		}
	}

	/**
	 * Dispatches on the operation key, but only when a parent view exists. Without one, every
	 * operation proceeds with no extra steps here.
	 */
	@Override
	public void beforeDoOperation(final BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		final String operateKey = ((AbstractOperate) evt.getSource()).getOperateKey();
		final IFormView parentView = this.getView().getParentView();
		if (Objects.isNull(parentView)) {
			return;
		}
		switch (operateKey) {
		case "save":
			// On save, base and minimum scores are filled only if neither is already above zero.
			// Then execution falls through into the submit steps.
			calcBaseScore_MinScore(this.getModel().getDataEntity().getBigDecimal("ratio_biz"), false);
		case "submit":

			// 删除无效分录行
			deleteInvalidRows(this.getModel().getDataEntity(true));

			setPackageVal();

			// 设置商务，技术，其他占比
			setRatioValue();
			
			resetBizScore(evt);

			break;
		case "batch":
			// Passes the parent's key and the current header ratios, score settings and project
			// flag to the batch page. Its result returns through closedCallBack under the action
			// id "batch".
			final Map<String, Object> paramMap = new HashMap<>();
			if (null == parentView) {
				return;
			}
			final DynamicObject billObj = parentView.getModel().getDataEntity();
			if (billObj != null) {
				paramMap.put("project", billObj.getPkValue());
				paramMap.put("scoretype", this.getModel().getDataEntity().getString("scoretype"));
				paramMap.put("ratio_tec", this.getModel().getDataEntity().getBigDecimal("ratio_tec"));
				paramMap.put("ratio_biz", this.getModel().getDataEntity().getBigDecimal("ratio_biz"));
				paramMap.put("ratio_oth", this.getModel().getDataEntity().getBigDecimal("ratio_oth"));
				paramMap.put("ratio_syn", this.getModel().getDataEntity().getBigDecimal("ratio_syn"));
				paramMap.put("scoremethod", this.getModel().getDataEntity().getString("scoremethod"));
				paramMap.put("isbyproject", this.getModel().getDataEntity().getBoolean("isbyproject"));
			}
			paramMap.put("schemetype", "1");
			paramMap.put("entityname", this.getView().getEntityId());
			final CloseCallBack closeCallBack = new CloseCallBack(this, "batch");
			OpenFormUtils.openDynamicPage(this.getView(), "src_assesscfg_batch", ShowType.Modal, paramMap,
					closeCallBack);
			break;
		case "usualuser":
			// 打开常用人员单据，并取消当前操作
			final long billId = SrcUsualUserUtils.getBillId(this.getView().getEntityId());
			if (billId > 0) {
				OpenFormUtils.openBillPage(this.getView(), "src_usualuser", billId, BillOperationStatus.EDIT,
						ShowType.Modal, null, null);
			}
			// The operation is cancelled whether or not a usual-user bill was found, so usualuser
			// only ever opens that page. A bill id of 0 or less opens nothing.
			evt.setCancel(true);
			break;
		case "projectscorer":
			// Opens the project scorer page modally, without a callback, and lets the operation
			// continue.
			OpenFormUtils.openDynamicPage(this.getView(), "src_projectscorer", ShowType.Modal, null, null);
			break;
		}
	}

	/**
	 * 设置商务，技术，其他占比
	 */
	private void setRatioValue() {
		// Runs only when isFinalValue holds. Row weights are summed per package name and basetype,
		// and then only the first package's sums are written to the header ratios.
		if (!SrcBidAssessUtils.isFinalValue(this.getModel())) {
			return;
		}

		final DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");

		final Map<String, BigDecimal> weightMap = new HashMap<>();
		String packageName = null;

		for (final DynamicObject row : rows) {
			if (row.getDynamicObject("indextype") == null) {
				continue;
			}
			// 根据基础数据的属性填入相对应的占比
			final String baseType = row.getDynamicObject("indextype").getString("basetype");
			// The key joins package name and basetype with "|". Rows with the same package and
			// basetype add their weights into one total.
			final String key = row.getString("package.packagename") + "|" + baseType;

			weightMap.put(key,
					weightMap.get(key) == null ? row.getBigDecimal("weight")
							: row.getBigDecimal("weight").add(weightMap.get(key)));

			if (null == packageName) {
				packageName = row.getString("package.packagename") + "|";
			}
		}

		// Example: first package P with basetype-1 weights 30 and 20 and a basetype-2 weight 50
		// gives ratio_tec 50 and ratio_biz 50. With no basetype-3 row, ratio_oth is set to null.
		this.getModel().setValue("ratio_tec", weightMap.get(packageName + "1"));
		this.getModel().setValue("ratio_biz", weightMap.get(packageName + "2"));
		this.getModel().setValue("ratio_oth", weightMap.get(packageName + "3"));
	}

	/**
	 * 将指标分录中无标段的行设置为项目中按整个项目的标段
	 */
	private void setPackageVal() {
		// Fills the package on rows that lack one, but only when the entry has rows and
		// ismultipackage is off.
		final IDataModel model = this.getModel();
		final DynamicObjectCollection cols = model.getEntryEntity("entryentity");
		boolean isMultiPackage;
		int i;
		DynamicObject packageObj;
		if (null == cols || cols.size() == 0) {
			return;
		}

		isMultiPackage = model.getDataEntity().getBoolean("ismultipackage");

		if (isMultiPackage) {
			return;
		}
		// 保存无标段值的行的行号
		final List<Integer> noPackageIndexList = new ArrayList<>();
		for (i = 0; i < cols.size(); i++) {
			packageObj = cols.get(i).getDynamicObject("package");
			// A package whose id is 0 counts as missing, the same as a null package.
			if (null == packageObj || packageObj.getLong("id") == 0) {
				noPackageIndexList.add(i);
			}
		}
		// 无标段值行存在且当前未指定多标段，则将当前标段设置为项目中为按整个项目的标段
		if (noPackageIndexList.size() > 0) {
			packageObj = getPackageObj();
			setEntryPackageVal(noPackageIndexList, packageObj);
		}
	}

	/**
	 * 获取按整个项目的标段值
	 */
	private DynamicObject getPackageObj() {
		// Looks up the project's package named "ByItem" in src_packagef7, matching the parent's
		// primary key, and returns a row holding only the package field. It returns null when
		// there is no parent or no match.
		final IFormView parentView = this.getView().getParentView();
		if (null == parentView) {
			return null;
		}
		final QFilter packageFilter = new QFilter("project", "=",
				SrmCommonUtil.getPkValue(parentView.getModel().getDataEntity()));
		packageFilter.and("packagename", "=", "ByItem");
		final DynamicObject packageObj = QueryServiceHelper.queryOne("src_packagef7", "package",
				new QFilter[] { packageFilter });
		return packageObj;
	}

	/**
	 * 将标段设置为按整个项目
	 */
	private void setEntryPackageVal(final List<Integer> noPackageIndexList, final DynamicObject packageObj) {
		// When no project-wide package was found, the rows are left as they are. Otherwise each
		// listed row index gets the same package value.
		if (null == packageObj) {
			return;
		}
		final Object packObj = packageObj.get("package");
		for (final int index : noPackageIndexList) {
			this.getModel().setValue("package", packObj, index);
		}
	}

	/**
	 * Handles rows returned by the batch page. Each returned row is expanded into one new entry
	 * row per selected package, and each copy carries the same index type, scheme, weight,
	 * attachments, file name, scorers and note.
	 */
	@Override
	public void closedCallBack(final ClosedCallBackEvent evt) {
		if (StringUtils.equals(evt.getActionId(), "batch")) {
			final DynamicObjectCollection configRows = (DynamicObjectCollection) evt.getReturnData();
			if (configRows == null || configRows.size() == 0) {
				return;
			}
			final AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
			// New rows are appended after the existing ones. Example: with 3 rows already present
			// and a returned row naming 2 packages, rows 3 and 4 are created and filled.
			int index = model.getEntryRowCount("entryentity");
			List<Long> configList;
			BigDecimal weight;
			for (final DynamicObject configRow : configRows) {
				configList = configRow.getDynamicObjectCollection("package").stream()
						.map(row -> row.getLong("fbasedataid.id")).collect(Collectors.toList());

				for (int i = 0; i < configList.size(); i++) {
					model.createNewEntryRow("entryentity");
					model.setValue("package", configList.get(i), index);
					model.setValue("indextype", configRow.getLong("indextype.id"), index);
					model.setValue("scheme", configRow.getLong("scheme.id"), index);
					weight = configRow.getBigDecimal("weight");
					// A weight of zero or less is not copied, so the new row keeps its default
					// weight.
					if (weight.compareTo(BigDecimal.ZERO) > 0) {
						model.setValue("weight", weight, index);
					}
					AttachmentUtils.setMultiBasedataForModel(model,
							configRow.getDynamicObjectCollection("bidattach"), "bidattach", index);
					model.setValue("bidname", configRow.getString("packfilename"), index);
					model.setValue("scorer", configRow.getDynamicObjectCollection("scorer"), index);
					model.setValue("note", configRow.getString("note"), index);
					index++;
				}
			}
		}
	}

	/**
	 * After a submit, creates scorer tasks and records the scorers as usual users. The openscheme
	 * operation runs the project-scheme extension plugin.
	 */
	@Override
	public void afterDoOperation(final AfterDoOperationEventArgs evt) {
		super.afterDoOperation(evt);
		final String key = ((AbstractOperate) evt.getSource()).getOperateKey();

		switch (key) {
		case "submit":
			createMyTaskByScorer();
			SrcUsualUserUtils.addToUsualScorer(this.getView());
			break;
		case "openscheme":
			setProjectScheme();
			break;
		}
	}	
	/**
	* 设置项目公式
	*/
	private void setProjectScheme(){
		// Runs the extension plugin registered under the SrcProjectSchemeHandler simple name, with
		// this view as its context.
		ExtPluginContext context =  new ExtPluginContext();
		context.setView(this.getView());
		ExtPluginFactory.executeExtplugin(SrcProjectSchemeHandler.class.getSimpleName(),context,true);
	}
	
	/**
	 * 按专家生成我的任务
	 */
	private void createMyTaskByScorer() {
		// Builds a task context from this view and the parent's primary key as the project id,
		// under component key src_project_reference. With no parent view, no tasks are created.
		final SrcMyTaskContext context = new SrcMyTaskContext();
		context.setCurrView(this.getView());
		if (null == this.getView().getParentView()) {
			return;
		}
		context.setProjectId(PdsCommonUtils.object2Long(
				this.getView().getParentView().getModel().getDataEntity().getPkValue()));
		context.setCompkey("src_project_reference");
		SrcMyTaskFacade.createMyTaskByScorer(context);
	}
	
	/**
	 * 删除已经失效的分录
	 * 
	 * @param billObj
	 *            单据实体
	 */
	private void deleteInvalidRows(final DynamicObject billObj) {
		// Removes rows whose index type is null or has id 0, straight from the data entity's
		// collection, using the iterator so rows can be removed during the loop.
		final DynamicObjectCollection rows = billObj.getDynamicObjectCollection("entryentity");
		if (rows == null || rows.size() == 0) {
			return;
		}
		final Iterator<DynamicObject> ite = rows.iterator();
		DynamicObject obj;
		while (ite.hasNext()) {
			obj = ite.next();
			if (obj.getDynamicObject("indextype") == null
					|| obj.getLong("indextype.id") == 0) {
				ite.remove();
			}
		}
	}

	/**
	 * Allows deleting entryentity rows only when every selected row has entrystatus "A". One row
	 * with any other status, including an empty one, cancels the whole deletion.
	 */
	@Override
	public void beforeDeleteRow(final BeforeDeleteRowEventArgs evt) {
		super.beforeDeleteRow(evt);
		if (StringUtils.equals("entryentity", evt.getEntryProp().getName())) {
			// 获取要删除的分录行
			for (final int index : evt.getRowIndexs()) {
				final String entrystatus = PdsCommonUtils
						.object2String(this.getModel().getValue("entrystatus", index), "");
				if (!"A".equals(entrystatus)) {
					this.getView().showMessage(ResManager.loadKDString("只有未下达的分录才能被删除。",
							"SrcBidopenConfigEdit_2", "scm-src-formplugin", new Object[0]));
					evt.setCancel(true);
					return;
				}
			}
		}
	}
	
	/**
	 * 根据商务标占比设置基准分值和最低分值
	 */
	private void calcBaseScore_MinScore(final Object newValue, final boolean isNeedChanged) {
		// Needs a parent view. When isNeedChanged is false, it leaves existing values alone if
		// either base or minimum score is already above zero. It only acts when the win-rule
		// scheme's rank type is "1" to "6".
		final IFormView parentView = this.getView().getParentView();
		if (Objects.isNull(parentView)) {
			return;
		}

		// 1.判断基准分值和最低分值是否为null或者0；2.如果isNeedChange为true,不考虑基准分值和最低分值是否有值
		if (!isNeedChanged
				&& (this.getModel().getDataEntity().getBigDecimal("basescore").compareTo(BigDecimal.ZERO) > 0
						|| this.getModel().getDataEntity().getBigDecimal("minscore")
								.compareTo(BigDecimal.ZERO) > 0)) {
			return;
		}
		if (null == newValue) {
			return;
		}

		// Both ratios are percentages of the business ratio. Example: ratio_biz 40 with
		// basescoreratio 90 gives basescore 36, and minscoreratio 60 gives minscore 24. A
		// basescoreratio of zero or less makes basescore equal ratio_biz.
		final BigDecimal ratio_biz = (BigDecimal) newValue;
		final DynamicObject schemeObj = SrcWinruleUtils.getWinruleSchemeObj(this.getView());
		if (null != schemeObj) {
			final String rankType = schemeObj.getString("ranktype");
			switch (rankType) {
			case "1":
			case "2":
			case "3":
			case "4":
			case "5":
			case "6":
				if (schemeObj.getBigDecimal("basescoreratio")
						.compareTo(BigDecimal.ZERO) <= 0) {
					this.getModel().setValue("basescore", ratio_biz);
				} else {
					this.getModel()
							.setValue("basescore",
									ratio_biz.multiply(schemeObj.getBigDecimal("basescoreratio")
											.divide(BigDecimal.TEN).divide(BigDecimal.TEN)));
				}
				this.getModel().setValue("minscore",
						ratio_biz.multiply(schemeObj.getBigDecimal("minscoreratio")
								.divide(BigDecimal.TEN).divide(BigDecimal.TEN)));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 按项目配置时，根据各行方案是否下达商务评分任务重设isbizscore；
	 * 若部分下达、部分不下达，则给出提示并取消保存或提交
	 */
	protected void resetBizScore(final BeforeDoOperationEventArgs evt) {
		// Applies only when the configuration is by project. It counts rows whose scheme has
		// isbizscore set, then sets the header flag or cancels the operation.
		final DynamicObject cfgObj = this.getModel().getDataEntity(true);
		if (cfgObj.getBoolean("isbyproject")) {
			final DynamicObjectCollection rows = cfgObj.getDynamicObjectCollection("entryentity");
			int isScoreTaskCount = 0;
			for(DynamicObject row:rows) {
				// A row's proscheme takes precedence over its scheme when present.
				final DynamicObject schemeObj = row.get("proscheme") != null ? row.getDynamicObject("proscheme") : row.getDynamicObject("scheme");
				if(schemeObj != null && schemeObj.getBoolean("isbizscore")) {
					isScoreTaskCount++;
				}
			}
			// Example with 3 rows: 0 flagged gives "0", 3 flagged gives "1", and 1 or 2 flagged
			// cancels with the message. An empty entry also gives "0".
			if(isScoreTaskCount == 0) {
				this.getModel().setValue("isbizscore", "0");
			} else if(isScoreTaskCount == rows.size()) {
				this.getModel().setValue("isbizscore", "1");
			} else {
				evt.setCancelMessage(
						ResManager.loadKDString("本项目多个综合评标方案的商务指标，要么都下达评标任务，要么都不下达，不允许部分下达，部分不下达，请重新选择方案。",
								"SrcBidopenConfigEdit_3", "scm-src-formplugin", new Object[0]));
				evt.setCancel(true);
			}
			
		}
	}	
}

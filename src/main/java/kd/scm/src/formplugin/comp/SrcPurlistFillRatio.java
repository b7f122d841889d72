/*
 * Runs the modal dialog where users enter order ratios (shares), confirmed quantities and results
 * per supplier row of the purchase list. beforeBindData rebuilds the entry grid from the JSON row
 * map passed in the "purlistid" custom parameter, and afterBindData hides columns according to the
 * quick-purchase and multi-package flags. Picking a header supplier makes that supplier win every
 * row, while edits to cfmqty or orderratio go to SrcPurListUtil. On save, verifyOrderRatio must
 * pass first; then each row's orderratio, cfmqty and result go back to the parent keyed by fseq,
 * which carries the parent's row seq.
 */
package kd.scm.src.formplugin.comp;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.entity.Result;
import kd.scm.pds.common.enums.PdsLettersTypeEnum;
import kd.scm.pds.common.enums.ResultEnums;
import kd.scm.pds.common.enums.ResultStatusEnums;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcPurListUtil;
import kd.scm.src.common.util.SrcWinruleUtils;

/**
 * Implements BeforeF7SelectListener so registerListener can attach beforeF7Select to the
 * supplierid field.
 */
public class SrcPurlistFillRatio extends AbstractFormPlugin implements BeforeF7SelectListener {

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);

		Map<String, Object> paraMap = this.getView().getFormShowParameter().getCustomParams();
		// Both column tweaks depend on isQuickPurchase, so nothing is hidden when the form is
		// opened without it.
		if (paraMap == null || null == paraMap.get("isQuickPurchase")) {
			return;
		}
		boolean isQuickPurchase = (Boolean) paraMap.get("isQuickPurchase");
		if (isQuickPurchase) {
			// Quick purchase has no ranking, so the rank and system-result columns are hidden.
			this.getView().setVisible(Boolean.FALSE, "rank", "sysresult");
		}
		boolean isMultiPackage = (Boolean) paraMap.get("ismultipackage");
		if (!isMultiPackage) {
			this.getView().setVisible(Boolean.FALSE, "package");
		}
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);

		Map<String, Object> paraMap = this.getView().getFormShowParameter().getCustomParams();
		if (paraMap == null) {
			return;
		}

		// Without the serialized row map, the grid is left as bound and no header values are set.
		Object dataObj = paraMap.get("purlistid");
		if (null == dataObj) {
			return;
		}

		this.getModel().setValue("project", PdsCommonUtils.object2Long(paraMap.get("projectid")));
		// object2String is given "1" as the fallback for the parameter read through ParamUtil.
		this.getModel().setValue("orderratioresult",
				PdsCommonUtils.object2String(ParamUtil.getParamObj("0DUM2+6E41IA", "orderratio"), "1"));
		@SuppressWarnings("unchecked")
		Map<String, Map<String, Object>> purlistMap = (Map<String, Map<String, Object>>) SerializationUtils
				.fromJsonString(String.valueOf(dataObj), LinkedHashMap.class);

		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		// Existing rows are cleared first, so rebinding never duplicates entries.
		model.deleteEntryData("entryentity");

		// Values are staged per row index i and created in one batchCreateNewEntryRow call; the
		// map key (the parent's seq) is kept in fseq so results can be matched back.
		TableValueSetter ts = new TableValueSetter();
		int i = 0;
		for (Map.Entry<String, Map<String, Object>> purlistEntry : purlistMap.entrySet()) {
			String seq = purlistEntry.getKey();
			Map<String, Object> dataMap = purlistEntry.getValue();
			ts.set("fseq", seq, i);
			ts.set("entryid", dataMap.get("entryid"), i);
			ts.set("purlist", dataMap.get("purlist"), i);
			ts.set("suppliertype", dataMap.get("suppliertype"), i);
			ts.set("supplier", dataMap.get("supplier"), i);
			ts.set("rank", dataMap.get("rank"), i);
			ts.set("result", dataMap.get("result"), i);
			ts.set("sysresult", dataMap.get("sysresult"), i);
			ts.set("orderratio", dataMap.get("orderratio"), i);
			ts.set("cfmqty", dataMap.get("cfmqty"), i);
			ts.set("qty", dataMap.get("qty"), i);
			ts.set("unit", dataMap.get("unit"), i);
			ts.set("materialnane", dataMap.get("materialnane"), i);
			i++;
		}
		model.batchCreateNewEntryRow("entryentity", ts);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);

		String opkey = ((AbstractOperate) evt.getSource()).getOperateKey();

		switch (opkey) {
			case "process":
				this.batchProcess();
				break;
			case "save":
				// A SUCCESS result with non-blank data lists the materials whose shares do not add
				// up to 100, each preceded by a comma; substring(1) drops the first comma, so
				// ",A,B" shows as "A,B". The "%。" argument supplies the percent sign through %2$s
				// rather than the format string.
				Result<String> result = this.verifyOrderRatio();
				if (ResultEnums.SUCCESS.getCode().equals(result.getCode())) {
					if (StringUtils.isNotBlank(result.getData())) {
						this.getView()
								.showErrorNotification(String.format(
										ResManager.loadKDString("标的名称为%1$s多个供应商中标份额之和必须为100%2$s", "SrcPurlistFillRatio_2",
												"scm-src-formplugin"),
										result.getData().substring(1), "%。"));
						evt.setCancel(true);
						return;
					}
				} else if (ResultEnums.FAIL.getCode().equals(result.getCode())) {
					// A FAIL result carries a ready-made message, such as the zero-share error.
					this.getView().showErrorNotification(result.getData());
					evt.setCancel(true);
					return;
				}
				// Keyed by fseq, so SrcPurlistFillRatioEdit.fillOrderRatio can find each parent
				// row by its seq.
				Map<String, Map<String, Object>> paraMap = new HashMap(16);
				DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
				// With no rows, save goes ahead but nothing is returned to the parent.
				if (rows == null || rows.size() == 0) {
					return;
				}
				for (DynamicObject row : rows) {
					Map<String, Object> ratioMap = new HashMap(2);
					String key = row.getString("fseq");
					ratioMap.put("orderratio", row.getBigDecimal("orderratio"));
					ratioMap.put("cfmqty", row.getBigDecimal("cfmqty"));
					ratioMap.put("result", row.getString("result"));
					paraMap.put(key, ratioMap);
				}
				// The parent receives this map in closedCallBack under the "fillratio" action.
				this.getView().returnDataToParent(paraMap);
		}
	}

	private void batchProcess() {
		// Hands the view and the full data entity to the extension registered for
		// SrcPurlistFillRatioBatch; the handler shown in this code only displays a message.
		ExtPluginContext context = new ExtPluginContext();
		context.setView(this.getView());
		context.setBillObj(this.getModel().getDataEntity(true));

		ExtPluginFactory.executeExtplugin(SrcPurlistFillRatioBatch.class.getSimpleName(), context, true,
                SrcPurlistFillRatioBatch.class.getName());
	}

	/**
	 * 描述: 验证供应商的份额
	 */
	private Result<String> verifyOrderRatio() {
		// Returns SUCCESS with an empty string when validation is skipped, FAIL when a counted row
		// has a zero share, and otherwise SUCCESS with the comma-prefixed names of materials whose
		// shares do not total 100.
		StringBuilder materialName = new StringBuilder();
		// sourcetype is the parent project's sourcetype.number, passed in by
		// SrcPurlistFillRatioEdit.
		String sourceType = (String) this.getView().getFormShowParameter().getCustomParam("sourcetype");
		Set<String> sourceTypeSet = PdsCommonUtils.buildSet(SourceTypeEnums.SCHEME_AWARD.getValue(),
						SourceTypeEnums.SCHEME_AWARD2.getValue());
		// 寻源类型为方案定标 不校验份额
		if (sourceTypeSet.contains(sourceType)) {
			return Result.success(materialName.toString());
		}
		DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
		if (rows == null || rows.size() == 0) {
			return Result.success(materialName.toString());
		}
		// 如果不需要校验份额之和100% 直接返回
		long projectId = rows.get(0).getLong("purlist.project.id");
		// The first row's project decides for every row whether share validation applies.
		if (!SrcWinruleUtils.isNeedValidateOrderRatio(projectId)) {
			return Result.success(materialName.toString());
		}

		Object orderRatioObj = ParamUtil.getParamObj("0DUM2+6E41IA", "orderratio");
		// If the parameter is missing, ",1,2,5," is used; splitting and dropping empty parts gives
		// ["1","2","5"], the result codes whose rows take part in the share checks.
		String orderRatio = String.valueOf(orderRatioObj == null ? ",1,2,5," : orderRatioObj);

		List<String> orderRatioIndex = Arrays.stream(orderRatio.split(",")).filter(StringUtils::isNotEmpty)
				.collect(Collectors.toList());

		// Counted rows are grouped by the pk of their purlist, and rows without a purlist are
		// grouped under 0.
		Map<String, List<DynamicObject>> purListMap = rows.stream()
				.filter(row -> orderRatioIndex.contains(row.getString("result")))
				.collect(Collectors.groupingBy(
						row -> String.valueOf(
								null == row.getDynamicObject("purlist") ? 0L : row.getDynamicObject("purlist").getPkValue())));
		for (Map.Entry<String, List<DynamicObject>> purListEntry : purListMap.entrySet()) {
			List<DynamicObject> materialList = purListEntry.getValue();
			Set<String> supplierSet = materialList.stream()
					.filter(row -> Objects.nonNull(row.getDynamicObject("supplier")))
					.map(row -> row.getDynamicObject("supplier").getString("id"))
					.collect(Collectors.toSet());
			// A group with one distinct supplier gets 100 on every row in the model. For example,
			// a lone winner left at 0 becomes 100, passes the zero check below and is returned as
			// 100. Rows with no supplier do not add to the count.
			if (supplierSet.size() == 1) {
				for (DynamicObject row : materialList) {
					row.set("orderratio", new BigDecimal("100"));
				}
			}
		}
		// 校验份额不能为0
		boolean orderRatioIsBreak = rows.stream()
				.filter(row -> orderRatioIndex.contains(row.getString("result"))).anyMatch(row -> BigDecimal.ZERO
						.compareTo(row.getBigDecimal("orderratio")) == 0);
		// Any counted row whose share equals zero fails save; the message joins the letter-type
		// names of all counted result codes with "/".
		if (orderRatioIsBreak) {
			String message = orderRatioIndex.stream()
					.map(orderRatioValue -> PdsLettersTypeEnum.fromVal(orderRatioValue).getName())
					.collect(Collectors.joining("/"));
			return Result.failure(String.format(
					ResManager.loadKDString("%1$s供应商份额不能为空。", "SrcPurlistFillRatio_1", "scm-src-formplugin"), message));
		}

		QFilter qfilter = new QFilter("number", "=", "SYS108")
				.and("enable", "=", Boolean.FALSE);
		// If pds_validatorconfig holds a disabled SYS108 record, the 100 percent sum check is
		// skipped.
		if (QueryServiceHelper.exists("pds_validatorconfig", qfilter.toArray())) {
			return Result.success(materialName.toString());
		}

		// The grouping key here is the pk of the purlist reference inside each row's purlist, not
		// the row's purlist pk used above; rows without a purlist are left out.
		Map<String, List<DynamicObject>> purList2Map = rows.stream()
				.filter(row -> orderRatioIndex.contains(row.getString("result")))
				.filter(row -> Objects.nonNull(row.getDynamicObject("purlist")))
				.collect(Collectors.groupingBy(
						row -> String.valueOf(row.getDynamicObject("purlist").getDynamicObject("purlist").getPkValue())));
		for (Map.Entry<String, List<DynamicObject>> purList2Entry : purList2Map.entrySet()) {
			BigDecimal sum = purList2Entry.getValue().stream()
					.map(e -> e.getBigDecimal("orderratio"))
					.reduce(BigDecimal.ZERO, BigDecimal::add);
			// compareTo ignores scale, so 60 + 40.00 passes, while 60 + 30 = 90 adds
			// ",<materialnane>" to the result.
			if (sum.compareTo(new BigDecimal(100)) != 0) {
				materialName.append(',')
						.append(purList2Entry.getValue().get(0).getDynamicObject("purlist").getString("materialnane"));
			}
		}
		return Result.success(materialName.toString());
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		BasedataEdit supplierid = (BasedataEdit) this.getControl("supplierid");
		supplierid.addBeforeF7SelectListener(this::beforeF7Select);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
		// The F7 list offers only suppliers that already appear in the grid rows.
		Set<Long> supplierIds = rows.stream().map(e -> e.getLong("supplier.id"))
				.collect(Collectors.toSet());
		QFilter qfilters = new QFilter("id", "in", supplierIds);
		evt.getCustomQFilters().add(qfilters);
		ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
		// The list form receives setSupStatusShowAll="true" as a custom parameter.
		showParameter.setCustomParam("setSupStatusShowAll", "true");
	}

	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		super.propertyChanged(args);

		String proName = args.getProperty().getName();
		switch (proName) {
			case "supplierid":
				this.setOrderRatioBySupplier();
				break;
			case "cfmqty":
			case "orderratio":
				// The row index comes from the first change-set entry only.
				SrcPurListUtil.purlistEntryEditHandle(this.getView(), args.getChangeSet()[0].getRowIndex(), proName, args);
		}
	}

	/**
	 * For supplier X, X's rows get ratio 100, cfmqty equal to qty and WIN; every other row gets 0,
	 * 0 and LOSE.
	 */
	private void setOrderRatioBySupplier() {
		long supplierId = this.getModel().getDataEntity().getLong("supplierid.id");
		DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
		if (rows.size() == 0) {
			return;
		}
		// Values are set straight on the row objects between beginInit and endInit, so
		// propertyChanged does not fire for each cell; updateView then refreshes the grid.
		this.getModel().beginInit();
		for (DynamicObject row : rows) {
			if (row.getLong("supplier.id") == supplierId) {
				row.set("orderratio", 100);
				row.set("cfmqty", row.get("qty"));
				row.set("result", ResultStatusEnums.WIN.getValue());
			} else {
				row.set("orderratio", 0);
				row.set("cfmqty", 0);
				row.set("result", ResultStatusEnums.LOSE.getValue());
			}
		}
		this.getModel().endInit();
		this.getView().updateView("entryentity");
	}
}

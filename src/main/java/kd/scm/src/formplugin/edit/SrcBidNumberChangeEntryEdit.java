/*
 * Handles the ratio-change node, filling an entry with purchase-list rows and checking the new
 * order ratios before submit. On binding it resolves the parent through SrcBidChangeUtil and
 * caches it under "src_ratiochg" and this page's id. If the entry is empty, it queries
 * src_purlistf7 for the parent project's rows with status "C" that are not business items. It also
 * hides the package name column for single-package projects. On submit, verifyOrderRatio first
 * rejects zero new ratios on rows whose result is in the configured list, then requires each
 * purchase list's ratios to total 100.
 */
package kd.scm.src.formplugin.edit;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.entity.Result;
import kd.scm.pds.common.enums.PdsLettersTypeEnum;
import kd.scm.pds.common.enums.ResultEnums;
import kd.scm.src.common.util.SrcAppCache;
import kd.scm.src.common.util.SrcBidChangeUtil;
import kd.scm.src.common.util.SrcWinruleUtils;

/**
 * 比例变更节点插件.
 */
public class SrcBidNumberChangeEntryEdit extends AbstractBillPlugIn {

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		IFormView parentView = SrcBidChangeUtil.getParentView(getView());
		if (parentView == null) {
			return;
		}
		DynamicObjectCollection purCollection = this.getModel().getDataEntity()
				.getDynamicObjectCollection("entryentity");
		SrcAppCache.put("src_ratiochg", getView().getPageId(), parentView);
		DynamicObject dataEntity = parentView.getModel().getDataEntity();
		// The project is matched by bill number through the parent's project field, not by id.
		String project = dataEntity.getString("project.billno");
		// The query runs only for an empty entry, so rows already on the bill are kept.
		if (purCollection.size() == 0) {
			QFilter qfilter = new QFilter("project.billno", "=", project).and(
					"entrystatus", "=", "C");
			qfilter.and("isbizitem", "=", "0");
			DynamicObjectCollection purlistCols = QueryServiceHelper.query("src_purlistf7",
					"id,purlist,entryid,turns,package,package.id,packagename,suppliertype,supplier,"
							+ "material,materialnane,category,result,orderratio,entrystatus",
					new QFilter[] { qfilter });
			createPurlistEntryData("entryentity", purlistCols);
		}
		boolean ismultipackage = dataEntity.getBoolean("project.ismultipackage");
		if (!ismultipackage) {
			getView().setVisible(Boolean.FALSE, new String[] { "packagename" });
		}
	}

	private void createPurlistEntryData(String entryKey, DynamicObjectCollection objs) {
		// AbstractFormDataModel实现类，提供表单数据设置与获取功能
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		// 删除分录数据(指定分录)
		model.deleteEntryData(entryKey);
		int i = 0;// 行的次序
		// 设置行数据 AbstractTableValueSetter
		// 批量新增分录行
		TableValueSetter ts = new TableValueSetter();
		boolean isSetColor = false;
		long prePurlistID = 0L;
		// The entry has already been cleared at this point; each queried row becomes entry row i,
		// in query order.
		if (objs.size() > 0) {
			for (DynamicObject obj : objs) {
				ts.set("turns", obj.get("turns"), i);
				ts.set("packagename", obj.get("packagename"), i);
				ts.set("supplier", obj.get("supplier"), i);
				ts.set("material", obj.get("material"), i);
				ts.set("materialnane", obj.get("materialnane"), i);
				ts.set("category", obj.get("category"), i);
				ts.set("result", obj.get("result"), i);
				ts.set("orderratio", obj.get("orderratio"), i);
				ts.set("entrystatus", obj.get("entrystatus"), i);
				// The source row's entryid is kept as srcentryid, and package takes the package's
				// id rather than the object.
				ts.set("srcentryid", obj.get("entryid"), i);
				ts.set("purlist", obj.get("purlist"), i);
				ts.set("package", obj.get("package.id"), i);
				long purlistId = 0;
				purlistId = obj.getLong("purlist");
				if (prePurlistID == 0) {
					prePurlistID = purlistId;
				}
				if (purlistId != prePurlistID) {
					isSetColor = isSetColor ? false : true;
					prePurlistID = purlistId;
				}
				i++;
			}
		}
		// 将 TableValueSetter中的数据批量新增到分录中
		model.batchCreateNewEntryRow(entryKey, ts);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		String opkey = ((AbstractOperate) evt.getSource()).getOperateKey();
		switch (opkey) {
		case "submit": {
			Result<String> result = verifyOrderRatio();
			// On success, non-blank data lists the materials whose totals are not 100. The data
			// starts with a comma, so substring(1) drops it: ",A,B" becomes "A,B". The trailing
			// "%" fills the second placeholder.
			if (ResultEnums.SUCCESS.getCode().equals(result.getCode())) {
				if (StringUtils.isNotBlank(result.getData())) {
					// 标的名称为%1$s多个供应商中标份额之和必须为100%2$s
					evt.setCancelMessage(String.format(
							ResManager.loadKDString("标的名称为%1$s多个供应商中标份额之和必须为100%2$s",
									"SrcBidNumberChangeEntryEdit_2", "scm-src-formplugin", new Object[0]),
							result.getData().substring(1), "%"));
					evt.setCancel(true);
					return;
				}
			} else if (ResultEnums.FAIL.getCode().equals(result.getCode())) {
				evt.setCancelMessage(result.getData());
				evt.setCancel(true);
				return;
			}
		}
		default:
			break;
		}
	}

	/**
	 * 验证比例总和是否为100%
	 *
	 * @return 返回标的名称
	 */
	private Result<String> verifyOrderRatio() {
		IFormView parentView = getView().getParentView();
		if (Objects.isNull(parentView)) {
			// Without a parent view, and below for projects that do not need the check, validation
			// is skipped.
			return Result.success();
		}
		DynamicObject projectObj = parentView.getModel().getDataEntity().getDynamicObject("project");
		if (!SrcWinruleUtils.isNeedValidateOrderRatio((Long) projectObj.getPkValue())) {
			return Result.success();
		}
		StringBuilder materialName = new StringBuilder();
		DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
		Object orderRatioObj = ParamUtil.getParamObj("0DUM2+6E41IA", "orderratio");
		// When the parameter is unset, the default ",1,2,5," splits into "1", "2" and "5" once
		// empty pieces are dropped. Only rows whose result is one of these codes are checked.
		String orderRatio = String.valueOf(orderRatioObj == null ? ",1,2,5," : orderRatioObj);
		List<String> orderRatioIndex = Arrays.stream(orderRatio.split(",")).filter(StringUtils::isNotEmpty)
				.collect(Collectors.toList());
		// A single such row whose new ratio is zero fails the whole submit before any sums are
		// computed.
		Boolean orderRatioIsBreak = rows.stream()
				.filter(row -> orderRatioIndex.contains(row.getString("result")))
				.anyMatch(row -> BigDecimal.ZERO.compareTo(row.getBigDecimal("orderrationew")) == 0);
		if (orderRatioIsBreak) {
			// The message names every configured code through PdsLettersTypeEnum, joined with "/".
			String message = orderRatioIndex.stream().map(str -> PdsLettersTypeEnum.fromVal(str).getName())
					.collect(Collectors.joining("/"));
			return Result.failure(String.format(
					ResManager.loadKDString("%1$s供应商份额不能为空。", "SrcBidNumberChangeEntryEdit_1", "scm-src-formplugin",
							new Object[0]),
					message));
		}
		QFilter qfilter = new QFilter("number", "=", "SYS108").and("enable", "=", false);
		// If the validator config SYS108 exists and is disabled, the sum check is skipped and an
		// empty list is returned, so submit proceeds.
		if (QueryServiceHelper.exists("pds_validatorconfig", qfilter.toArray())) {
			return Result.success(materialName.toString());
		}

		// Rows are grouped by purchase-list key, and rows with no purchase list are left out of
		// every sum.
		Map<String, List<DynamicObject>> purList2Map = rows.stream()
				.filter(row -> orderRatioIndex.contains(row.getString("result")))
				.filter(row -> Objects.nonNull(row.getDynamicObject("purlist")))
				.collect(Collectors.groupingBy(
						row -> String.valueOf(row.getDynamicObject("purlist").getPkValue())));
		for (Map.Entry<String, List<DynamicObject>> purList2Entry : purList2Map.entrySet()) {
			BigDecimal sum = purList2Entry.getValue().stream().map(e -> e.getBigDecimal("orderrationew"))
					.reduce(BigDecimal.ZERO, BigDecimal::add);
			// compareTo ignores scale, so 100.00 passes. Shares of 60 and 30 total 90, which
			// appends ",<material name>" for that purchase list.
			if (sum.compareTo(new BigDecimal(100)) != 0) {
				materialName.append(',')
						.append(purList2Entry.getValue().get(0).getDynamicObject("purlist")
								.getString("materialnane"));
			}
		}
		return Result.success(materialName.toString());
	}
}

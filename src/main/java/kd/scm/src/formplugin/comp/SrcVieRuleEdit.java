/*
 * Edit plugin for the competitive-bidding rule component shown inside a parent sourcing bill,
 * usually src_project. Before binding, it shows or hides the turns grid; when the parent is a
 * valid bill type that is not audited, it also fills blank defaults. These include ratio_biz,
 * vietype, tendency, currency, scheme, isregioncontrol, vie_purlist and submittype, and fields
 * already covered by other components of the project template are unbound. A change to vietype
 * rebuilds the tendency choices, and autoconfirm decides whether planopendate is mandatory. A
 * planopendate earlier than now is cleared. The scheme F7 list is filtered and ordered through
 * PatternFilterUtils.
 */
package kd.scm.src.formplugin.comp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.ParamUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.carryvalue.PdsCarryValueFacade;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.util.ComboEditUtils;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsCompConfigUtil;
import kd.scm.pds.common.util.SrcCurrencyUtil;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.patternfilter.PatternFilterUtils;
import kd.scm.src.common.util.SrcAppCache;

public class SrcVieRuleEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

	/**
	 * Key under which this page's id is cached in the parent view.
	 */
	private static final String VIE_RULE_PAGE_ID = "vierulepageid";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit scheme = this.getView().getControl("scheme");
		if (scheme != null) {
			// The scheme control may be absent from the layout, so the listener is only added when
			// it exists.
			scheme.addBeforeF7SelectListener(this);
		}
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// 校验父页面单据类型
		IFormView parentView = this.getView().getParentView();
		if (!PdsCommonUtils.isValidBillType(parentView)) {
			return;
		}
		// The turns grid is shown or hidden before the audit check below, so this also runs for
		// audited parents.
		showVieTurns();

		DynamicObject obj = parentView.getModel().getDataEntity();
		String billStatus = obj.getString("billstatus");
		// For an audited parent, no defaults are filled and the page id is not cached.
		if (null != billStatus && BillStatusEnum.AUDIT.getVal().equals(billStatus)) {
			return;
		}
		// 在父页面缓存当前页面pageId
		SrcAppCache.put(VIE_RULE_PAGE_ID, this.getView().getPageId(), parentView);

		long sourceFlowId = SrmCommonUtil
				.getPkValue(this.getView().getParentView().getModel().getDataEntity().getDynamicObject("srctype"));
		// Reads the flow configuration flag ismanualscoretask for the parent's source type, with
		// false as the default.
		boolean isManualScoreTask = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById(
				"pds_flowconfig", sourceFlowId, "ismanualscoretask", false,
				SrmCommonUtil.getPkValue(this.getView().getParentView().getModel().getDataEntity())));
		if (!isManualScoreTask) {
			// Without manual scoring, a zero business ratio is set to 100.
			if (this.getModel().getDataEntity().getBigDecimal("ratio_biz").compareTo(BigDecimal.ZERO) == 0) {
				this.getModel().setValue("ratio_biz", 100);
			}
		}
		// 竞争性方式
		String vieType = this.getModel().getDataEntity().getString("vietype");
		// When vietype is blank and the parent is a project, an electronic-auction source type
		// gives "B" and any other type gives "A".
		if ((null == vieType || "".equals(vieType.trim())) && Objects.equals(parentView.getEntityId(), "src_project")) {
			String srcType = parentView.getModel().getDataEntity().getString("sourcetype.number");
			if (Objects.equals(SourceTypeEnums.ELECTRONIC_AUCTION.getValue(), srcType)) {
				this.getModel().setValue("vietype", "B");
			} else {
				this.getModel().setValue("vietype", "A");
			}
		}
		// 父页面为项目单据
		if ("src_project".equals(parentView.getEntityId())) {
			List<String> compKey = TemplateUtil
					.getCompKeyListByTplEntry(this.getView().getParentView().getModel().getDataEntity(true), false);
			// 项目模板中包括项目基础信息
			if (compKey.contains("src_project_base")) {
				// setFieldKey(null) detaches the control from its field; tendency and taxtype are
				// also hidden.
				FieldEdit tendency = (FieldEdit) this.getView().getControl("tendency");
				tendency.setFieldKey(null);
				tendency.setVisible("visible", Boolean.valueOf(false));
				FieldEdit taxType = (FieldEdit) this.getView().getControl("taxtype");
				taxType.setFieldKey(null);
				taxType.setVisible("visible", Boolean.valueOf(false));
			} else {
				// 获取倾向性
				String tendency = this.getModel().getDataEntity().getString("tendency");
				// A blank tendency takes the parent's srctype.tendency; if that is blank too, it
				// takes "3".
				if (null == tendency || "".equals(tendency.trim())) {
					tendency = this.getView().getParentView().getModel().getDataEntity()
							.getString("srctype.tendency");
					if (!StringUtils.isBlank(tendency)) {
						this.getModel().setValue("tendency", tendency);
					} else {
						this.getModel().setValue("tendency", "3");
					}
				}
			}
		}

		setCurrency();
		PatternFilterUtils.setSchemeDefaultValue(getView());

		// A blank isregioncontrol becomes "1" when the flow configuration flag is true, otherwise
		// "2".
		String isRegionControl = this.getModel().getDataEntity().getString("isregioncontrol");
		if (null == isRegionControl || "".equals(isRegionControl.trim())) {
			if (ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig",
					sourceFlowId, "isregioncontrol", false,
					SrmCommonUtil.getPkValue(this.getView().getParentView().getModel().getDataEntity())))) {
				this.getModel().setValue("isregioncontrol", "1");
			} else {
				this.getModel().setValue("isregioncontrol", "2");
			}
		}

		// 模版变更，携带值
		if (PdsCompConfigUtil.parentIsProject(getView()) && PdsCompConfigUtil.isTemplateChanged(this.getView())) {
			List<String> defaultCompKeyList = new ArrayList(1);
			defaultCompKeyList.add(this.getView().getEntityId());
			PdsCarryValueFacade.carryValueToComponent(this.getView().getParentView(), "srctype", defaultCompKeyList);
		}
		setFieldKey();
		setSysVieParam();
	}

	private void setFieldKey() {
		// 父页面为项目单据
		IFormView parentView = this.getView().getParentView();
		if (Objects.isNull(parentView)) {
			return;
		}
		if (!Objects.equals("src_project", parentView.getEntityId())) {
			return;
		}
		// Unlike beforeBindData, the component keys here come from getCompKeyList.
		List<String> compKeys = TemplateUtil.getCompKeyList(parentView.getModel().getDataEntity(true));
		// 项目模板中包括定标规则组件
		if (compKeys.contains("src_project_rule")) {
			// When the template has a rule component, scheme and winerqty are unbound; when it has
			// a bid-open configuration, ratio_biz is unbound.
			FieldEdit scheme = (FieldEdit) this.getControl("scheme");
			scheme.setFieldKey(null);
			FieldEdit winerQty = (FieldEdit) this.getControl("winerqty");
			winerQty.setFieldKey(null);
		}
		// 项目模板中包括开标配置组件
		if (compKeys.contains("src_bidopen_config")) {
			FieldEdit ratio_biz = (FieldEdit) this.getControl("ratio_biz");
			ratio_biz.setFieldKey(null);
		}
	}

	private void showVieTurns() {
		// The turns grid is hidden when no src_vie_turns record has a billid equal to this bill's
		// primary key.
		long projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
		QFilter qFilters = new QFilter("billid", QCP.equals, Long.valueOf(projectId));
		if (!QueryServiceHelper.exists("src_vie_turns", qFilters.toArray())) {
			this.getView().setVisible(Boolean.FALSE, new String[]{"entryentityturns"});
		}
	}

	private void setCurrency() {
		IFormView parentView = this.getView().getParentView();
		if (Objects.isNull(parentView)) {
			return;
		}
		// The currency is defaulted to the base currency of the parent's org_tmp only when
		// currency is empty and an org is set.
		if (parentView.getEntityId().equals("src_project")) {
			DynamicObject currencyObject = this.getModel().getDataEntity().getDynamicObject("currency");
			DynamicObject orgObj = parentView.getModel().getDataEntity().getDynamicObject("org_tmp");
			if (Objects.isNull(currencyObject) && Objects.nonNull(orgObj)) {
				this.getModel().setValue("currency", SrcCurrencyUtil.getBaseCurrIdByOrg(orgObj.getPkValue()));
			}
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		// Only the first entry of the change set is read.
		ChangeData cdata = e.getChangeSet()[0];
		Object newValue = cdata.getNewValue();
		String fieldName = e.getProperty().getName();
		switch (fieldName) {
		case "vietype":
			Map<String, String> comboMap = new HashMap<>();
			// Type "A" offers tendencies "1" and "3", and any other type offers "2" and "3".
			if (getModel().getValue("vietype").equals("A")) {
				comboMap.put("1", ResManager.loadKDString("只允许降价", "SrcVieRuleEdit_3", "scm-src-formplugin", new Object[0]));
			} else {
				comboMap.put("2", ResManager.loadKDString("只允许加价", "SrcVieRuleEdit_4", "scm-src-formplugin", new Object[0]));
			}
			comboMap.put("3", ResManager.loadKDString("允许加价或降价。", "SrcVieRuleEdit_5", "scm-src-formplugin", new Object[0]));
			ComboEdit tendency = (ComboEdit) getControl("tendency");
			tendency.setComboItems(ComboEditUtils.getComboList(comboMap));
			// The scheme default is recomputed, because the vie type feeds into scheme selection.
			PatternFilterUtils.setSchemeDefaultValue(this.getView());
			break;
		// 收到报价立即确认供价
		case "autoconfirm":
			setOpenDateMustInput();
			break;
		case "planopendate":
			// A cleared date needs no check.
			if (Objects.isNull(newValue)) {
				return;
			}
			Date openDate = (Date) newValue;
			Date nowDate = TimeServiceHelper.now();
			// Example: if now is 10:05 and the chosen time is 10:00, the value is cleared and both
			// times are shown. An equal time passes, since after is strict.
			if (nowDate.after(openDate)) {
				this.getModel().setValue("planopendate", null);
				this.getView().showMessage(
					String.format(
						ResManager.loadKDString("预计竞价开始时间(%1$s)应大于当前时间(%2$s)。",
							"SrcVieRuleEdit_9", "scm-src-formplugin", new Object[0]),
						DateUtil.getFormatEndDate(openDate), DateUtil.getFormatEndDate(nowDate)));
			}
			break;
		default: break;
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String key = evt.getProperty().getName();
		switch (key) {
		case "scheme":
			// A null filter leaves the scheme list unfiltered and keeps its default order.
			QFilter qfilter = PatternFilterUtils.getSchemeFilter(getView());
			if (qfilter == null) {
				return;
			}
			ListShowParameter schemeFormShowParameter = (ListShowParameter) evt.getFormShowParameter();
			List<QFilter> qFilters = schemeFormShowParameter.getListFilterParameter().getQFilters();
			qFilters.add(qfilter);
			// Schemes are ordered by matchfield descending, then priority ascending, then by the
			// latest modify time first.
			String orderBy = "matchfield desc,priority,modifytime desc";
			schemeFormShowParameter.getListFilterParameter().setOrderBy(orderBy);
			break;

		default:
			break;
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Runs after binding so the mandatory flag matches the autoconfirm value that was loaded.
		setOpenDateMustInput();
	}

	/**
	 * 如果自动供价，则竞价时间必填，否则可填可不填
	 */
	private void setOpenDateMustInput() {
		DateTimeEdit planOpenDate = (DateTimeEdit) getControl("planopendate");
		if ((boolean) getModel().getValue("autoconfirm")) {
			planOpenDate.setMustInput(true);
		} else {
			planOpenDate.setMustInput(false);
		}
	}

	private void setSysVieParam() {
		IFormView parentView = this.getView().getParentView();
		if (Objects.isNull(parentView)) {
			return;
		}
		if (parentView.getEntityId().equals("src_project")) {
			// Blank values are filled from system parameters read through ParamUtil, and only when
			// the parent is a project.
			Object vie_purlist = this.getModel().getDataEntity().get("vie_purlist");
			if (StringUtils.isBlank(vie_purlist)) {
				this.getModel().setValue("vie_purlist", ParamUtil.getParamObj("0DUM2+6E41IA", "vie_purlist"));
			}
			Object submittype = this.getModel().getDataEntity().get("submittype");
			if (StringUtils.isBlank(submittype)) {
				this.getModel().setValue("submittype", ParamUtil.getParamObj("0DUM2+6E41IA", "submittype"));
			}
		}
	}
}

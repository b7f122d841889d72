/*
 * Drives a win-rule settings component shown inside a parent form, usually a sourcing project or a
 * decision bill. Listeners registered at startup narrow the F7 lists for "winrule", "scheme" and
 * "purlist". Before binding, the page id is cached under the parent, and when the parent is
 * "src_project" values and defaults are copied from it. On submit, a zero-quantity check can
 * cancel the operation. Changes to rule, scheme, winner count or ratio type clear price sums on
 * decision parents, and after binding a system parameter decides whether "ratio_oth" is shown.
 */
package kd.scm.src.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.carryvalue.PdsCarryValueFacade;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.enums.WinRuleEnums;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsCompConfigUtil;
import kd.scm.src.common.enums.SrcProjectEnum;
import kd.scm.src.common.patternfilter.PatternFilterUtils;
import kd.scm.src.common.util.SrcAppCache;
import kd.scm.src.common.util.SrcDecisionUtil;
import kd.scm.src.common.util.SrcPurListUtil;

/**
 * @description 项目设置
 * 
 */

public class SrcProjectWinruleEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Each control is checked for null because a layout may lack some of these fields; missing
		// ones simply get no F7 filter.
		BasedataEdit winruleEdit = this.getView().getControl("winrule");
		if (null != winruleEdit)
			winruleEdit.addBeforeF7SelectListener(this);
		BasedataEdit schemeEdit = this.getView().getControl("scheme");
		if (null != schemeEdit)
			schemeEdit.addBeforeF7SelectListener(this);
		BasedataEdit purListEdit = this.getView().getControl("purlist");
		if (null != purListEdit)
			purListEdit.addBeforeF7SelectListener(this);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		AbstractOperate formOperate = (AbstractOperate) evt.getSource();
		String operateKey = formOperate.getOperateKey();
		switch (operateKey) {
			case "submit":
				// Only submit is checked; save passes through without the quantity check.
				this.validatePurlistByWinRule(evt);
				break;
			case "save":
			default:
				break;
		}

	}

	private void setWinerQtyDefault() {
		IFormView parentView = this.getView().getParentView();
		if (Objects.isNull(parentView)) {
			return;
		}
		String entityId = parentView.getEntityId();
		// Only a project parent supplies a source type; other parents leave "winerqty" untouched.
		if (Objects.equals(entityId, "src_project")) {
			// 寻源方式从父界面的项目上获取
			DynamicObject sourceType = parentView.getModel().getDataEntity()
					.getDynamicObject("sourcetype");
			if (Objects.nonNull(sourceType)) {
				// 指定寻源方式的中标供应商数量设置默认值为1
				Set<String> sourceTypeSet = PdsCommonUtils.buildSet(SourceTypeEnums.NEGOTIATE_SOLE.getValue(),
						SourceTypeEnums.NEGOTIATE_SOLE2.getValue());
				// The winner count is forced to 1 only for the two negotiate-sole source types,
				// matched by their number.
				if (sourceTypeSet.contains(sourceType.getString("number"))) {
					this.getModel().setValue("winerqty", 1);
				}
			}
		}
	}

	/**
	 * 根据中标规则判断采购清单数量是否必填
	 * 
	 * @param beforeDoOperation
	 */
	private void validatePurlistByWinRule(BeforeDoOperationEventArgs beforeDoOperation) {
		// If an earlier handler already cancelled the operation, no check runs and the cancel
		// message is left as it was.
		if (beforeDoOperation.isCancel()) {
			return;
		}
		DynamicObject obj = this.getModel().getDataEntity();
		boolean isValidateQty = true;
		DynamicObject winRule = obj.getDynamicObject("winrule");
		if (null != winRule) {
			String number = winRule.getString("number");
			if (WinRuleEnums.PACKAGE_AMOUNT_LOW.getValue().equals(number)
					|| WinRuleEnums.PACKAGE_AVERAGE_LOW.getValue().equals(number)) {
				isValidateQty = false;// 分包类规则不用校验
			}
		}
		String ruleassess = obj.getString("ruleassess");
		// A "ruleassess" value of "2" or "3" switches the flag off the same way the two package
		// win rules do.
		if ("2".equals(ruleassess)
				|| "3".equals(ruleassess)) {
			isValidateQty = false;// 包报价评审规则不用校验
		}
		// Submit is cancelled when the flag is off and the purchase list quantity is zero. For
		// example, a package lowest-amount rule with a zero quantity is blocked, while any other
		// rule, with ruleassess not "2" or "3", passes.
		if (!isValidateQty && SrcPurListUtil.purlistQtyIsZero(obj)) {
			beforeDoOperation.setCancel(true);
			beforeDoOperation.setCancelMessage(ResManager.loadKDString(
					"中标原则/商务报价计算规则与数量不匹配，不允许提交，请填写采购清单数量。"
					, "SrcProjectWinruleEdit_0", "scm-src-formplugin", new Object[0]));
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String key = evt.getProperty().getName();
		switch (key) {
			case "winrule": {
				IFormView parentView = this.getView().getParentView();
				if (null != parentView) {
					// The filter key joins this form's entity id with "_winrule", so each hosting
					// form can keep its own win-rule filter scheme.
					SchemeFilterUtils.setSchemeF7Filter(evt, parentView.getModel().getDataEntity(),
							this.getView().getEntityId() + '_' + "winrule", null);
				}
				break;
			}
			case "scheme":
				// 创建评审方案过滤条件
				QFilter schemeQFilter = PatternFilterUtils.getSchemeFilter(this.getView());
				ListShowParameter schemeShowParameter = (ListShowParameter) evt.getFormShowParameter();
				schemeShowParameter.getListFilterParameter().setFilter(schemeQFilter);
				// Schemes with a higher "matchfield" come first, then by priority, then the most
				// recently modified.
				String orderBy = "matchfield desc,priority,modifytime desc";
				schemeShowParameter.getListFilterParameter().setOrderBy(orderBy);
				break;
			case "purlist":
				// Purchase lists already used in a row are excluded by id, so the same list cannot
				// be picked twice.
				DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
				// 过滤掉分录中已选的采购清单
				((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().setFilter(new QFilter(
						"id", "not in", rows.stream()
								.map(row -> row.getLong("purlist.id"))
								.collect(Collectors.toSet())));
				break;
			default:
				break;
		}

	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		IFormView projectview = this.getView().getParentView();
		if (projectview == null) {
			return;
		}
		// The page id is cached before the parent type check, so this page is registered under any
		// parent, not only projects.
		SrcAppCache.put("winrulepageid", getView().getPageId(), projectview);
		if (!"src_project".equals(projectview.getEntityId())) {
			return;
		}
		// Everything below runs only for a project parent.
		IDataModel projectModel = projectview.getModel();
		setSourceType(projectModel);
		setPurlistStatus();
		// 设置中标供应商数量默认值
		setWinerQtyDefault();

		SchemeFilterUtils.setSchemeDefaultValue(this.getView(),this.getView().getParentView().getModel().getDataEntity(),this.getView().getEntityId() + '_' + "winrule","winrule",null);
		// 获取单据状态
		if (Objects.equals(projectModel.getDataEntity().getString("billstatus"), SrcProjectEnum.STAGING.getCode())) {
			//设置方案
			PatternFilterUtils.setSchemeDefaultValue(this.getView());
		}

		// The purchase type is carried only to this component's own key, and only when the parent
		// is a project whose template changed.
		if (PdsCompConfigUtil.parentIsProject(this.getView()) && PdsCompConfigUtil.isTemplateChanged(getView())) {
			List<String> defaultCompKeyList = new ArrayList<>(1);
			defaultCompKeyList.add(getView().getEntityId());
			PdsCarryValueFacade.carryValueToComponent(this.getView().getParentView(), "srctype", defaultCompKeyList);// 设置采购方式(采购类型)
		}
	}

	private void setPurlistStatus() {
		String billstatus = "";
		// This bill's own primary key is used as the "src_purlist" id; when no record matches,
		// "purlistStatus" is set to an empty string.
		long projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
		DynamicObject purlistObj = QueryServiceHelper.queryOne("src_purlist", "id,billstatus",
				new QFilter[] { new QFilter("id", "=", projectId) });
		if (purlistObj != null) {
			billstatus = purlistObj.getString("billstatus");
		}
		getModel().setValue("purlistStatus", billstatus);
	}

	/**
	 * 设置采购方式(采购类型)
	 * 
	 * @param projectModel
	 */
	private void setSourceType(IDataModel projectModel) {
		// The source type is copied only when the project has one, so an empty project value
		// leaves this field unchanged.
		if (projectModel.getValue("sourcetype") != null) {
			this.getModel().setValue("sourcetype",
					projectModel.getDataEntity().get("sourcetype.id"));
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propertyName = e.getProperty().getName();
		// "winrule" falls through into "ruleassess": a rule change clears the sums and then also
		// resets the default scheme.
		switch (propertyName) { // 切换了中标规则，选择了其他方案，切换评标原则后，应清空报价信息
			case "winrule":
				this.clearSumTaxAmount(this.getView());
				// 继续执行评审规则的处理
			case "ruleassess":
				PatternFilterUtils.setSchemeDefaultValue(this.getView());
				break;
			case "winerqty":
			case "scheme":
			case "ratiotype":
				this.clearSumTaxAmount(this.getView());
				break;
			default:
				break;
		}
	}

	private void clearSumTaxAmount(IFormView view) {
		IFormView parentView = view.getParentView();
		if (Objects.isNull(parentView))
			return;
		// Sums are cleared only for these two decision-type parents; for any other parent these
		// changes have no side effect.
		if (Objects.equals(parentView.getEntityId(), "src_decision") // 中标供应商单据
				|| Objects.equals(parentView.getEntityId(), "src_predecision")) { // 预中标单据
			SrcDecisionUtil.clearSumTaxAmount(view);
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		this.getView().getParentView();
		Object isratio_othObj   = ParamUtil.getParamObj("0DUM2+6E41IA", "isratio_oth");
		// "ratio_oth" is shown only when the parameter exists and is true; a missing value hides
		// it.
		if(Objects.nonNull(isratio_othObj) && (Boolean)isratio_othObj){
			this.getView().setVisible(Boolean.TRUE, "ratio_oth");
		}else{
			this.getView().setVisible(Boolean.FALSE, "ratio_oth");
		}
		
	}
}

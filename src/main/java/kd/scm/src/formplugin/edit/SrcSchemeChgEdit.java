/*
 * Drives a scheme-change form that is opened from a parent form whose data entity holds a
 * "project". For new data, it copies the project's win rule, rule assessment, vie type, source
 * type and scheme into paired "pre" and current fields. After binding, it hides fields or makes
 * them required according to the project's source type number. The F7 lookups for winrule and
 * scheme are filtered against that project. Changing winrule or ruleassess clears the scheme, so a
 * scheme chosen under the old rule cannot stay. Each step that needs the project stops quietly
 * when the parent view or the project is absent.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.patternfilter.PatternFilterUtils;
import kd.scm.src.common.util.SrcBidChangeUtil;

public class SrcSchemeChgEdit extends AbstractBillPlugIn implements BeforeF7SelectListener{
	
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// Prefilling runs only for new data, so a change record that is opened again keeps the
		// values the user edited.
		setOldSchemeData();
	}
	
	@Override
	public void afterBindData(EventObject e) {
		setFieldVisible();
		setFieldEnable();
	}
	
	/**
	 * 设置中标规则必录.
	 */
	private void setFieldEnable() {		
		DynamicObject projectObj = getProjectObj();
		if (null == projectObj) {
			return;
		}
		
		// The VIE source type leaves winrule optional, while every other source type makes it
		// required.
		String sourceType = projectObj.getString("sourcetype.number");
		if (sourceType.equals(SourceTypeEnums.VIE.getValue())) {
			return;
		}
		
		((BasedataEdit) getView().getControl("winrule")).setMustInput(true);
	}
	
	/**
	 * 隐藏字段.
	 */
	private void setFieldVisible() {
		DynamicObject projectObj = getProjectObj();
		if (null == projectObj) {
			return;
		}
		
		String sourceType = projectObj.getString("sourcetype.number");
		// The VIE and electronic auction source types use no win rule, so both the original and
		// the new win rule fields are hidden.
		if (sourceType.equals(SourceTypeEnums.VIE.getValue()) || sourceType.equals(SourceTypeEnums.ELECTRONIC_AUCTION.getValue())) {
			getView().setVisible(Boolean.FALSE, new String[]{"prewinrule"});
			getView().setVisible(Boolean.FALSE, new String[]{"winrule"});			
		}
		
		// Rule assessment applies only to the four BID source types, so any other type hides both
		// assessment fields. This check is independent of the one above, so a type such as VIE
		// loses both pairs of fields.
		Set<String> sourceTypeSet = PdsCommonUtils.buildSet(SourceTypeEnums.BID.getValue(),
			SourceTypeEnums.BID2.getValue(), SourceTypeEnums.BID3.getValue(),
			SourceTypeEnums.BID4.getValue());
		if (!sourceTypeSet.contains(sourceType)) {
			getView().setVisible(Boolean.FALSE, new String[]{"preruleassess"});
			getView().setVisible(Boolean.FALSE, new String[]{"ruleassess"});			
		}
	}
	
	/**
	 * 得到当前项目
	 * @return 当前项目，无父页面或项目时为null
	 */
	private DynamicObject getProjectObj() {
		IFormView parentView = SrcBidChangeUtil.getParentView(getView());
		if (null == parentView) {
			return null;
		}
		
		// The project is read from the parent form's model, not from this form's own data entity.
		DynamicObject formDataEntity = parentView.getModel().getDataEntity();
		DynamicObject projectObj = formDataEntity.getDynamicObject("project");
		if (null == projectObj) {
			return null;
		}
		
		return projectObj;
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit winruleEdit = (BasedataEdit) getView().getControl("winrule");
		// The winrule control may be absent from the layout, so it is null-checked; the scheme
		// control is registered without a check.
		if (null != winruleEdit) {
			winruleEdit.addBeforeF7SelectListener(this);
		}
		
		BasedataEdit newSchemeEdit = (BasedataEdit) getControl("scheme");
		newSchemeEdit.addBeforeF7SelectListener(this);
	}
	
	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {		
		ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
		String objectName = evt.getProperty().getName();
		DynamicObject projectObj = getProjectObj();
		if (null == projectObj) {
			return;
		}
		
		// Only winrule and scheme get custom filters; any other lookup keeps its default list.
		switch (objectName) {
		case "winrule":
			SchemeFilterUtils.setSchemeF7Filter(evt, projectObj, "src_project_rule_winrule", null);
			
			break;
			
		case "scheme":
			// The scheme filter is built from this view, and the list is sorted by matchfield
			// descending, then by number ascending.
			QFilter qFilter = PatternFilterUtils.getSchemeFilter(getView());
			showParameter.getListFilterParameter().setFilter(qFilter);
			
			String orderBy = "matchfield desc,number";
			showParameter.getListFilterParameter().setOrderBy(orderBy);
			break;
		}								
	}
	
	/**
	 * 预设定原始方案值
	 */
	private void setOldSchemeData() {
		IFormView parentView = SrcBidChangeUtil.getParentView(getView());
		if (null == parentView) {
			return;
		}
		
		DynamicObject formDataEntity = parentView.getModel().getDataEntity();
		DynamicObject projectObj = formDataEntity.getDynamicObject("project");
		if (null == projectObj) {
			return;
		}
		
		// The "pre" fields keep the project's original values, and the plain fields start from the
		// same values for editing. Scheme is written last: the clearing that propertyChanged does
		// for winrule and ruleassess therefore cannot wipe it.
		getModel().setValue("prewinrule", projectObj.getLong("winrule.id"));
		getModel().setValue("winrule", projectObj.getLong("winrule.id"));
		getModel().setValue("preruleassess", projectObj.getString("ruleassess"));
		getModel().setValue("ruleassess", projectObj.getString("ruleassess"));
		getModel().setValue("previetype", projectObj.getString("vietype"));
		getModel().setValue("vietype", projectObj.getString("vietype"));
		getModel().setValue("sourcetype", projectObj.getLong("sourcetype.id"));
		getModel().setValue("prescheme", projectObj.getLong("scheme.id"));
		getModel().setValue("scheme", projectObj.getLong("scheme.id"));
	}
	@Override
	public void propertyChanged(PropertyChangedArgs evt) {
		super.propertyChanged(evt);
		String objectName = evt.getProperty().getName();
		switch (objectName) {
		
		case "winrule":
		case "ruleassess":
			// A changed win rule or rule assessment makes the current scheme invalid, so it is
			// cleared and must be picked again through the filtered scheme lookup.
			getModel().setValue("scheme", null);
			break;
		}
	}
	
	
}

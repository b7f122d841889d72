/*
 * Opens the project's own evaluation scheme for the selected row of the entry grid, creating it
 * from the row's standard scheme the first time. The checks require the parent project to be
 * saved, a row to be selected and that row to have a scheme; the first selected row index is
 * stored in the context for later steps. A "src_scheme" record that matches both the project id
 * and the standard scheme id is reused. Otherwise a copy of the standard scheme's header and two
 * entry lists is saved with project-specific fields. The row's proscheme is set, and the scheme
 * opens in a new tab, editable only when the row status is "A".
 */
package kd.scm.src.formplugin.edit;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

public class SrcProjectSchemeHandler implements IExtPluginHandler {
	
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		this.setProjectScheme(context);
	}

	/**
	 * 
	 * @description 设置项目评标方案
	 * 
	 * @param context
	 */
	private void setProjectScheme(ExtPluginContext context) {
		// 获取标准评标方案
		DynamicObject stdSchemeObj = this.getStandardScheme(context);
		if (null == stdSchemeObj) {
			return;
		}
		// The parent view's data entity is the project whose id and billno are linked to the
		// scheme.
		DynamicObject projectObj = context.getView().getParentView().getModel().getDataEntity();
		DynamicObject proSchemeObj = this.getProjectScheme(projectObj, stdSchemeObj);
		if (null != proSchemeObj) {
			// The status is read from the row index that getStandardScheme stored in the context.
			String entryStatus = context
					.getView().getModel().getEntryRowEntity("entryentity", context.getIndex())
					.getString("entrystatus");
			// The row index and its status are passed to the opened scheme page.
			Map<String, Object> paramMap = new HashMap<String, Object>(2);
			paramMap.put("index", context.getIndex());
			paramMap.put("entrystatus", entryStatus);
			context.getView().getModel().setValue("proscheme", proSchemeObj.getLong("id"),context.getIndex());
			if ("A".equals(entryStatus)) { // 如果项目入围状态是A,则打开可编辑的评标方案
				OpenFormUtils.openBillPage(context.getView(), "src_scheme2", proSchemeObj.getLong("id"), BillOperationStatus.EDIT,ShowType.MainNewTabPage, paramMap, null);
			} else {
				OpenFormUtils.openBillPage(context.getView(), "src_scheme2", proSchemeObj.getLong("id"), BillOperationStatus.VIEW,ShowType.MainNewTabPage, paramMap, null);
			}
		}
	}

	/**
	 * 
	 * @description 获取标准评标方案
	 * 
	 * @param context
	 */
	private DynamicObject getStandardScheme(ExtPluginContext context) {
		// A blank billno means the project is unsaved, so it has no id to link a scheme to; a tip
		// is shown and null stops the process.
		if (StringUtils.isBlank(context.getView().getParentView().getModel().getDataEntity().get("billno"))) {
			context.getView().showTipNotification(ResManager.loadKDString("该项目未保存，请先保存后，再维护项目评标方案。", "SrcProjectSchemeHandler_2", "scm-src-formplugin"));
			return null;
		}
		EntryGrid grid = (EntryGrid) context.getView().getControl("entryentity");
		// Only the first selected row is used; for example, with rows 2 and 5 selected, row 2 is
		// processed.
		int[] indexs = grid.getSelectRows();
		if (null == indexs || indexs.length == 0) {
			//请选择分录行，再维护项目评标方案。
			context.getView().showTipNotification(ResManager.loadKDString("请选择分录行，再维护项目评标方案。", "SrcProjectSchemeHandler_3", "scm-src-formplugin"));
			return null;
		}
		DynamicObject row = context.getView().getModel().getEntryRowEntity("entryentity", indexs[0]);
		// The index is stored before the scheme check, so it is set even when the row has no
		// scheme.
		context.setIndex(indexs[0]);
		DynamicObject stdSchemeObj = row.getDynamicObject("scheme");
		// When the scheme is missing a tip is shown, and the null returned below stops
		// setProjectScheme.
		if (null == stdSchemeObj) {
			//请选择评标方案，再维护项目评标方案。
			context.getView().showTipNotification(ResManager.loadKDString("请选择评标方案，再维护项目评标方案。", "SrcProjectSchemeHandler_4", "scm-src-formplugin"));
		}
		return stdSchemeObj;
	}
	
	/**
	 * 
	 * @description 获取项目评标方案
	 * 
	 * @param projectObj
	 * @param stdSchemeObj
	 */
	private DynamicObject getProjectScheme(DynamicObject projectObj,DynamicObject stdSchemeObj){
		// The lookup uses both the project id and the standard scheme id, so later calls for the
		// same row find the record created the first time.
		QFilter qfilter = new QFilter("projectid", "=", projectObj.getLong("id"));
		qfilter.and("schemeid", "=", stdSchemeObj.getLong("id"));
		DynamicObject proSchemeObj = QueryServiceHelper.queryOne("src_scheme", "id", qfilter.toArray());
		if(null != proSchemeObj){
			return proSchemeObj;
		}else{
			return this.createProjectScheme(projectObj, stdSchemeObj);
		}
	}
	
	/**
	 * 
	 * @description 创建项目评标方案
	 * 
	 * @param projectObj
	 * @param schemeObj
	 */
	private DynamicObject createProjectScheme(DynamicObject projectObj,DynamicObject schemeObj){
		// The standard scheme is reloaded in full by its primary key before its values are copied.
		DynamicObject stdSchemeObj = BusinessDataServiceHelper
				.loadSingle(SrmCommonUtil.getPkValue(schemeObj), "src_scheme");
		DynamicObject proSchemeObj = BusinessDataServiceHelper.newDynamicObject("src_scheme");
		// The header copy covers every property of the new "src_scheme" object, with nothing
		// excluded.
		List<String> properties = DynamicObjectUtil.getDynamicAllProperties(proSchemeObj);
		// 1.复制标准评标方案中单据头数据到项目评标方案；
		PdsCommonUtils.copyDynamicObjectValue(stdSchemeObj, proSchemeObj, properties, Collections.emptySet(), -1);
		// 2.特殊字段赋值；
		this.setSpecialValue(projectObj, stdSchemeObj, proSchemeObj);
		// 3.复制标准评标方案中分录数据到项目评标方案
		PdsCommonUtils.copyDynamicObjectEntryValue(null, stdSchemeObj, "entryentity", proSchemeObj, "entryentity", null);
		PdsCommonUtils.copyDynamicObjectEntryValue(null, stdSchemeObj, "entryentity_para", proSchemeObj, "entryentity_para", null);
		// 4.保存数据
		PdsCommonUtils.saveDynamicObjects(proSchemeObj);
		return proSchemeObj;
	}
	
	/**
	 * 
	 * @description 特殊字段需要特殊赋值
	 * 
	 * @param projectObj
	 * @param stdSchemeObj
	 * @param proSchemeObj
	 */
	private void setSpecialValue(DynamicObject projectObj,DynamicObject stdSchemeObj,DynamicObject proSchemeObj){
		proSchemeObj.set("projectid",projectObj.getLong("id"));
		proSchemeObj.set("schemeid", stdSchemeObj.getLong("id"));
		// The number joins the standard number and the project billno; for example, "S01" and
		// "P100" give "S01_P100".
		proSchemeObj.set("number", stdSchemeObj.getString("number") + '_' + projectObj.getString("billno"));
		// The copy is marked as not system preset, its isv is cleared, and the creator and create
		// time are set to the current user and time.
		proSchemeObj.set("issyspreset", "0");
		proSchemeObj.set("isv_id", null);
		proSchemeObj.set("creator", RequestContext.get().getCurrUserId());
		proSchemeObj.set("createtime", TimeServiceHelper.now());
	}
}

/*
 * Node editor that shows purchase-list rows for a project and lets them be edited through paired
 * "_new" fields. Before binding, it stores the parent view in SrcAppCache under "src_decisionchg"
 * and this page's id. If the entry is still empty, it loads the project's opened,
 * non-business-item purchase-list rows and copies each base field into its "_new" twin. Later
 * edits to any "_new" field set the row's isnew flag.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.List;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsOrderByUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcAppCache;

public class SrcBidNumResChangeEntryEdit extends AbstractBillPlugIn {
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		IFormView parentView = getView().getParentView();
		if (parentView == null) {
			return;
		}
		SrcAppCache.put("src_decisionchg", getView().getPageId(), parentView);
		// 分录无数据时初始获取参与此项目且状态为开标的采购清单
		createPurlistEntryData();
	}
	
	protected void createPurlistEntryData() {
		// 是否存在数据
		DynamicObjectCollection rows = this.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
		// Loading runs only on an empty entry, so rows already saved with the bill are not
		// reloaded or overwritten.
		if (rows.size() == 0) {
			// 项目字段的值
			DynamicObject projectObj = this.getModel().getDataEntity().getDynamicObject("projectf7");
			// Without a selected project there is no filter value, so the entry stays empty.
			if(null == projectObj) {
				return ;
			}
			long projectId = projectObj.getLong("id");
			// 数据初始获取。且只获取参与此项目且状态为开标的采购清单
			QFilter qfilter = new QFilter("project", "=", projectId);
			qfilter.and("entrystatus", "=", ProjectStatusEnums.OPENED.getValue());
			qfilter.and("isbizitem", "=", "0");
			String orderBy = PdsOrderByUtils.getOrderByString("orderby001");
			// isnew and resultnew are passed to the loader as the excluded-field set.
			Set<String> excFields = PdsCommonUtils.buildSet(new String[] { "isnew", "resultnew" });
			TemplateUtil.loadCompEntryData(this.getView(), "src_purlistf7", qfilter, excFields,
					"entryentity", orderBy, false);
			initEntryNewValue();
		}
	}

	protected void initEntryNewValue() {
		int count = this.getModel().getEntryRowCount("entryentity");
		if (count == 0) {
			return;
		}
		// The field list is read from the first row and applied to every row, which relies on all
		// rows sharing one structure.
		DynamicObject newObj = this.getModel().getEntryRowEntity("entryentity", 0);
		List<String> properties = DynamicObjectUtil.getDynamicAllProperties(newObj);
		this.getModel().beginInit();
		for (int index = 0; index < count; index++) {
			setEntryNewValue(properties, index);
		}
		this.getModel().endInit();
		this.getView().updateView("entryentity");
	}

	protected void setEntryNewValue(List<String> properties, int index) {
		for (String fieldName : properties) {
			// The source field is the name up to its last underscore: "price_new" copies from
			// "price", and "qty_new_x" copies from "qty_new". If that underscore sits at position
			// 0, the whole name is used.
			if (fieldName.contains("_new")) {
				this.getModel().setValue(fieldName,
						this.getModel().getValue(fieldName.substring(0,
								fieldName.lastIndexOf('_') <= 0 ? fieldName.length() : fieldName.lastIndexOf('_')),
								index),
						index);
			}
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs evt) {
		super.propertyChanged(evt);
		String fieldName = evt.getProperty().getName();
		if (fieldName.contains("_new")) {
			// Each row in the change set is flagged, so a multi-row change marks every affected
			// row.
			for (int i = 0; i < evt.getChangeSet().length; i++) {
				int index = evt.getChangeSet()[i].getRowIndex();
				// The flag is written only when it is still false, which avoids another setValue
				// and change event for rows already marked.
				if (!(boolean) this.getModel().getValue("isnew", index)) {
					this.getModel().setValue("isnew", true, index);
				}
			}
		}
	}
	
}

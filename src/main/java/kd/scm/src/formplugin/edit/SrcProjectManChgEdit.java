/*
 * Fills a change form from the project on the parent view. On bill reload it copies the project's
 * creator into "projectcreator". On entry reload it rebuilds "entryentity" from the stored
 * "src_project_man" component data of that project. It also narrows two F7 pickers so the user
 * cannot pick the value being replaced: the new-creator list leaves out the current creator, and
 * the new-bidder list leaves out the current row's bidder. The parent view is read on each call,
 * and both reloads stop without changes when it is missing.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.pds.formplugin.edit.PdsChgCompReloadDataTpl;

public class SrcProjectManChgEdit extends PdsChgCompReloadDataTpl implements BeforeF7SelectListener {
	
	@Override
	protected void reloadBillData() {
		setProjectCreator();
	}
	
	@Override
	protected void reloadEntryData() {
		createEntryEntity();
	}

	/**
	 * @description 创建分录填充数据
	 */
	private void createEntryEntity() {
		// 父页面对象
		IFormView parentView = getView().getParentView();
		if (null == parentView) {
			return;
		}
		DynamicObject projectObj = parentView.getModel().getDataEntity().getDynamicObject("project");
		if (null == projectObj) {
			return;
		}
		// The component data is found by the project id, turned into a string, together with the
		// component key; if there is none, the existing grid rows are left as they are.
		DynamicObject projectManChgObj = TemplateUtil.getComponentData(String.valueOf(projectObj.getLong("id")),"src_project_man");
		if (null == projectManChgObj) {
			return;
		}
		DynamicObjectCollection entryentity = projectManChgObj.getDynamicObjectCollection("entryentity");
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		// Existing rows are cleared first so a reload replaces the grid instead of adding to it;
		// for example, three source rows become indexes 0 to 2 with seq 1 to 3, all created in one
		// batch.
		model.deleteEntryData("entryentity");
		int i = 0;
		TableValueSetter ts = new TableValueSetter();
		for (DynamicObject entry : entryentity) {
			ts.set("bizrole", entry.get("bizrole.id"), i);
			ts.set("bidder", entry.get("bidder.id"), i);
			// srcentryid keeps the id of the source row, so each new row can be linked back to the
			// component row it came from.
			ts.set("srcentryid", entry.get("id"), i);
			ts.set("seq", i+1, i);
			i++;
		}
		model.batchCreateNewEntryRow("entryentity", ts);
	}
	
	private void setProjectCreator(){
		IFormView parentView = this.getView().getParentView();
		if(null == parentView){
			return;
		}
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		DynamicObject projectObj = BusinessDataServiceHelper
				.loadSingle(SrmCommonUtil.getPkValue(parentView.getModel().getDataEntity()
				.getDynamicObject("project")),"src_project");
		long projectCreatorId = projectObj.getLong("projectcreator.id");
		// A creator id of zero means the project has no creator, so the field keeps its current
		// value.
		if(projectCreatorId != 0){
			model.setValue("projectcreator", projectCreatorId);
		}
		
	}

	@Override
	public void registerListener(EventObject e) {
		// Listeners are added only for controls that exist on this layout, so a layout without one
		// of these fields still loads.
		BasedataEdit newProjectCreator = (BasedataEdit) this.getView().getControl("newprojectcreator");
		if (newProjectCreator != null) {
			newProjectCreator.addBeforeF7SelectListener(this);
		}
		BasedataEdit newBidder = (BasedataEdit) this.getView().getControl("newbidder");
		if (newBidder != null) {
			newBidder.addBeforeF7SelectListener(this);
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		String key = beforeF7SelectEvent.getProperty().getName();
		ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter().getShowParameter();
		switch (key) {
		case "newprojectcreator":
			DynamicObject projectCreator = (DynamicObject) this.getModel().getValue("projectcreator");
			if (projectCreator != null) {
				// With no current creator the list stays unfiltered; otherwise the current
				// creator's primary key is left out of the list.
				showParameter.getListFilterParameter().setFilter(new QFilter("id", "!=",projectCreator.getPkValue()));
			}
			break;
		case "newbidder":
			// The bidder filter uses the row currently selected in entryentity, so each row's
			// picker leaves out that row's own bidder.
			int currIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
			DynamicObject bidder = (DynamicObject) this.getModel().getValue("bidder", currIndex);
			showParameter.getListFilterParameter().setFilter(new QFilter("id", "!=", bidder.getPkValue()));
			break;
		default:
			break;
		}
	}
	
	
}

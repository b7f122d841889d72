/*
 * Handles an expert award form. Project choices are limited with the same PdsExpertItemUtils
 * filter as the attendance form. Field changes get no handling beyond the parent's.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.expertitem.PdsExpertItemUtils;

/**
 * 专家奖励表单插件
 */
public class SrcExpertAwardEdit extends AbstractFormPlugin implements BeforeF7SelectListener {

	@Override
	public void registerListener(final EventObject evt) {
		super.registerListener(evt);
		// The project control must exist, because its result is used without a null check.
		final BasedataEdit projectEdit = this.getControl("project");
		projectEdit.addBeforeF7SelectListener(this);
	}

	@Override
	public void propertyChanged(final PropertyChangedArgs evt) {
		super.propertyChanged(evt);
	}

	@Override
	public void beforeF7Select(final BeforeF7SelectEvent evt) {
		final String objectName = evt.getProperty().getName();
		switch (objectName) {
		case "project":
			PdsExpertItemUtils.setProjectFilter(this.getView(), evt);
			break;
		default:
			break;
		}
	}
}

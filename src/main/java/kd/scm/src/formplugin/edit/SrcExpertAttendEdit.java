/*
 * Handles an expert attendance form. Project choices are limited through
 * PdsExpertItemUtils.setProjectFilter, and derived fields are recalculated as inputs change. A
 * project change loads the project rows once and hands them to three setters: business type,
 * assessment time and sign-in time. A change to datefrom or signdatefrom recalculates the
 * attendance result. A change to signdatefrom or signdateto recalculates assessment hours.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.expertitem.PdsExpertItemUtils;

/**
 * 专家出勤表单插件
 */
public class SrcExpertAttendEdit extends AbstractFormPlugin implements BeforeF7SelectListener {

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
		final String key = evt.getProperty().getName();
		switch (key) {
		case "project":
			// The project rows are fetched once and shared by the three setters that follow.
			DynamicObject[] rows = PdsExpertItemUtils.getProjectInfo(getView());
			PdsExpertItemUtils.setBizType(getView(), rows);// 设置业务类型
			PdsExpertItemUtils.setBidAssessTime(getView(), rows);// 设置开评时间
			PdsExpertItemUtils.setSigninTime(getView(), rows);// 设置签到时间
			break;
		case "datefrom":
			PdsExpertItemUtils.setAttendResult(this.getView());
			break;
		case "signdatefrom":
			// Changing signdatefrom updates both the attendance result and the assessment hours.
			PdsExpertItemUtils.setAttendResult(this.getView());
			PdsExpertItemUtils.setAssessHours(this.getView());
			break;
		case "signdateto":
			PdsExpertItemUtils.setAssessHours(this.getView());
			break;
		default:
			break;
		}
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

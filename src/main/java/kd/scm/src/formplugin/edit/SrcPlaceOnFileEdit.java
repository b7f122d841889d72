/*
 * Archive form plugin. On load it fills a default template, file scheme, bill status and business
 * status, and saves the record if any default was written. The "filescheme" picker is filtered by
 * the IFileSchemeFilter scheme rules. After operations it refreshes the view and clears the
 * archived flag on a successful unsubmit. On exit it refreshes the parent page and closes this
 * one.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.archive.schemefilter.IFileSchemeFilter;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 归档
 *
 */
public class SrcPlaceOnFileEdit extends AbstractFormPlugin implements BeforeF7SelectListener {
	
	@Override
	public void beforeBindData(EventObject eventobject) {
		super.beforeBindData(eventobject);
		setDefaultValue();
	}

	private void setDefaultValue() {
		boolean isChanged = false;
		if (getModel().getValue("template") == null) {
			// Each default is written only when its field is empty, so reopening an existing
			// archive keeps its values.
			TemplateUtil.setDefaultTemplate(this.getModel(), PdsBizNodeEnums.PLACEONFILE.getValue());
			isChanged = true;
		}
		if (getModel().getValue("filescheme") == null) {
			SchemeFilterUtils.setSchemeDefaultValue(this.getView(), getModel().getDataEntity(), IFileSchemeFilter.class.getSimpleName(), "filescheme", null);
			isChanged = true;
		}
		if (StringUtils.isBlank(getModel().getValue("billstatus"))) {
			getModel().setValue("billstatus", BillStatusEnum.SAVE.getVal());
			isChanged = true;
		}
		if (StringUtils.isBlank(getModel().getValue("bizstatus"))) {
			getModel().setValue("bizstatus", ProcessStatusEnums.PROCESSING.getValue());
			isChanged = true;
		}
		if (isChanged) {
			// The defaults are saved at once through saveDynamicObjects, and the model is still
			// flagged as changed afterwards.
			PdsCommonUtils.saveDynamicObjects(this.getModel().getDataEntity(true));
			getModel().setDataChanged(true);
		}
	}

	/**
	 * 操作完成后刷新界面；反提交时取消已归档标记，退出时刷新父页面并关闭当前页面
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String opKey = args.getOperateKey();
		switch (opKey) {
		case "unsubmit":
			// 	反提交，已归档置为false
			if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
				// The flag is cleared only when the unsubmit succeeded, but the refresh below runs
				// either way.
				getModel().setValue("isarchived", false);
				PdsCommonUtils.saveDynamicObjects(this.getModel().getDataEntity(true));
			}
			getView().invokeOperation("refresh");
			break;
		case "gather":
			// Gather only reloads the view and makes no other change to the model here.
			getView().invokeOperation("refresh");
			break;
		case "archive":
			// 刷新以回显归档状态
			getView().invokeOperation("refresh");
			break;
		case "exit":
			// The parent page is refreshed first, then this page is closed.
			PdsCommonUtils.refreshParentView(this.getView());
			this.getView().close();
			break;
		default:
			break;
		}
	}


	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String objectName = evt.getProperty().getName();
		switch (objectName) {
		case "filescheme":
			// Only the "filescheme" picker gets a filter here, built from the current entity and
			// the IFileSchemeFilter key.
			SchemeFilterUtils.setSchemeF7Filter(evt, getModel().getDataEntity(), IFileSchemeFilter.class.getSimpleName(), null);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 初始化对其他表单字段的监听
	    BasedataEdit schemeEdit = (BasedataEdit) this.getControl("filescheme");
	    schemeEdit.addBeforeF7SelectListener(this);
	}

}

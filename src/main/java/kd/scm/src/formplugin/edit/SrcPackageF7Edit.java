/*
 * Edits a package record opened from a parent page, taking the project and bill status from the
 * parent's custom parameters. On save it rejects a package name already used by another record of
 * the same project. Otherwise it assigns a primary key to a new record before it is stored.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;

public class SrcPackageF7Edit extends AbstractBillPlugIn {

	@Override
	public void beforeBindData(EventObject evt) {
		IFormView parentView = this.getView().getParentView();
		// Without a parent view there are no custom parameters to read, so the form keeps the
		// values it was loaded with.
		if (null == parentView) {
			return;
		}
		if (null == this.getModel().getValue("project")) {
			// 获取主页面的项目
			long projectId = PdsCommonUtils.object2Long(
					PdsCommonUtils.getCustomParamValue(parentView, "projectid"));
			this.getModel().setValue("project", projectId);
		}
		// 获取单据状态
		String billStatus = PdsCommonUtils.object2String(
				PdsCommonUtils.getCustomParamValue(parentView, "billstatus"),
				BillStatusEnum.AUDIT.getVal());
		this.getModel().setValue("billstatus", billStatus);
		// Resetting the changed flag keeps these parent-supplied values from counting as user
		// edits.
		this.getModel().setDataChanged(false);

	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		String opkey = ((AbstractOperate) args.getSource()).getOperateKey();
		if (opkey.equals("save")) {
			if(!isVerifyOk()) {
				this.getView().showTipNotification(
						ResManager.loadKDString("该标段名称重复，请修改后再保存。", "SrcPackageF7Edit_0", "scm-src-formplugin"));
				args.setCancel(true);
				return ;
			}
			setDefaultValue();
			return;
		}
	}

	/*
	 * 判断标段名称是否重复
	 */
	public boolean isVerifyOk() {
		DynamicObject billObj = this.getModel().getDataEntity();
		long projectId = billObj.getLong("project.id");
		long entryId = SrmCommonUtil.getPkValue(billObj);
		String packagename = this.getModel().getDataEntity().getString("packagename");
		QFilter qfilter = new QFilter("project", "=", projectId);
		qfilter.and("packagename", "=", packagename);
		// Excluding the current id lets an existing record be saved again under its own name. For
		// a new record the id is zero, so every same-named package in the project counts as a
		// duplicate.
		qfilter.and("id", "!=", entryId);
		return !QueryServiceHelper.exists("src_packagef7", qfilter.toArray());
	}
	
	public void setDefaultValue() {
		DynamicObject entryObj = this.getModel().getDataEntity();
		// A zero key marks a record not yet saved: a key is generated and copied into "package",
		// so the record refers to itself.
		if (SrmCommonUtil.getPkValue(entryObj) == 0) {
			PdsCommonUtils.setPrimaryKey(entryObj);
			entryObj.set("package", entryObj.getPkValue());
		}
		return;
	}
}

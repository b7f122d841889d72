/*
 * Fills this form's reply, stop-bid, open, planned-open and aptitude dates from the parent bill's
 * project before binding. The copy happens only while the parent bill's status is empty or "A";
 * other statuses keep the form's own values.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 投标截止日期变更
 */
public class SrcStopBidDateChangeEdit extends AbstractBillPlugIn {
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		IFormView parentView = SrcBidChangeUtil.getParentView(this.getView());
		// Without a parent view nothing is copied.
		if (null == parentView) {
			return;
		}
		String billstatus = parentView.getModel().getDataEntity().getString("billstatus");
		// 状态为空或为保存状态时，带出项目日期
		if (billstatus == null || "".equals(billstatus) || "A".equals(billstatus)) {
			DynamicObject projectObj = parentView.getModel().getDataEntity().getDynamicObject("project");
			this.getModel().setValue("replydate", projectObj.getDate("replydate"));
			this.getModel().setValue("stopbiddate", projectObj.getDate("stopbiddate"));
			this.getModel().setValue("opendate", projectObj.getDate("opendate"));
			this.getModel().setValue("planopendate", projectObj.getDate("planopendate"));
			this.getModel().setValue("aptitudedate", projectObj.getDate("aptitudedate"));
		}

	}
}

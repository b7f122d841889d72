/*
 * When the bill is opened and its status is not yet processed, it is marked processed and closed
 * and saved at once. Binding the form is therefore what finalizes the bill.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * The class  Terminated edit.
* 终止供应商供货资格插件
 */
public class SrcTerminatedEdit extends AbstractBillPlugIn {

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		setTerminatedStatus();
	}

	/**
	 * Set terminate status.
	* 设置中断状态,中断状态单据提交之后的状态，不需要提交
	 */
	private void setTerminatedStatus() {
		DynamicObject billObj=this.getModel().getDataEntity();
		String billstatus = billObj.getString("billstatus");
		if (!billstatus.equals(ProcessStatusEnums.PROCESSED.getValue())) {
			// 单据状态处理完毕
			billObj.set("billstatus", ProcessStatusEnums.PROCESSED.getValue());
			// 业务状态关闭
			billObj.set("bizstatus", ProcessStatusEnums.CLOSED.getValue());
			PdsCommonUtils.saveDynamicObjects(new DynamicObject[] { billObj });
			// The direct save already persisted these values, so the data-changed flag is cleared
			// and the form does not treat them as pending edits.
			this.getView().getModel().setDataChanged(false);
		}
	}
}

/*
 * Loads the negotiation data through the negotiate-change helper before binding, then checks the
 * submission deadline each time the user edits it. A new deadline earlier than the server time
 * from TimeServiceHelper.now() raises an error and clears the field.
 */
package kd.scm.src.formplugin.bidchange;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.src.common.util.SrcNegotiateChangeUtils;

public class SrcNegotiateTimechgEdit extends AbstractFormPlugin {

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);

		SrcNegotiateChangeUtils.setNegotiateBill(this.getView());
	}

	
	@Override
	public void propertyChanged(PropertyChangedArgs evt) {
		super.propertyChanged(evt);	
		
		String fieldKey = evt.getProperty().getName();
		switch (fieldKey) {
		case "deadline":// 协商文件递交截止时间
			this.veryfyDeadLine(evt);
			break;

		default:
			break;
		}
	}
	
	/** 变更后的截标时间不能早于当前系统时间 **/
	private boolean veryfyDeadLine(PropertyChangedArgs evt) {
		// The value is read back from the data entity after the change, not from the event.
		Date newDeadLine = this.getModel().getDataEntity().getDate("deadline");
		if (null != newDeadLine && newDeadLine.before(TimeServiceHelper.now())) {
			this.getView().showErrorNotification(ResManager
					.loadKDString("报价截止标时间（变更后）不允许早于当前系统时间。", "SrcNegotiateTimechgEdit_0", "scm-src-formplugin", new Object[0]));
			// A null deadline passes the check above, so if clearing the field runs the check
			// again, it raises no second error.
			this.getModel().setValue("deadline", null);
			return false;
		}
		return true;
	}
	
}

/*
 * Refreshes the parent view through PdsCommonUtils whenever this apply form is about to close.
 */
package kd.scm.src.formplugin.edit;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.events.BeforeClosedEvent;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 开标申请表单插件.
 */
public class SrcBidOpenApplyEdit extends AbstractBillPlugIn {

	@Override
	public void beforeClosed(BeforeClosedEvent evt) {
		super.beforeClosed(evt);
		PdsCommonUtils.refreshParentView(getView());
	}

}

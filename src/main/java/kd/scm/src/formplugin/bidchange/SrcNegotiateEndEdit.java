/*
 * Fills the negotiation end form from the negotiate-change helper before its data is bound.
 */
package kd.scm.src.formplugin.bidchange;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.src.common.util.SrcNegotiateChangeUtils;

public class SrcNegotiateEndEdit extends AbstractFormPlugin {

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		
		SrcNegotiateChangeUtils.setNegotiateBill(this.getView());
	}
}

/*
 * Bill plugin whose beforeBindData only calls the base behaviour and adds nothing.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;

public class SrcDemandAmountChangeEdit extends AbstractBillPlugIn  {

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
	}

}

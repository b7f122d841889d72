/*
 * Adds no behaviour of its own: beforeBindData only calls the superclass.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;

/**
 * 开标节点表单插件.
 */
public class SrcBidOpenEntryEdit extends AbstractBillPlugIn {

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
	}

}

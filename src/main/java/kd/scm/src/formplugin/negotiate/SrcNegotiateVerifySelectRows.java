/*
 * Stops the negotiation action when no entry row is selected: the selected grid indices are stored
 * on the context, and a null or empty selection marks the context failed with a localized prompt.
 */
package kd.scm.src.formplugin.negotiate;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.EntryGrid;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 校验选中行数据
 */
public class SrcNegotiateVerifySelectRows implements IExtPluginHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		verifySelectData(context);
	}

	protected void verifySelectData(ExtPluginContext context) {
		EntryGrid entryGrid = (EntryGrid) context.getView().getControl("entryentity");
		// The indices are stored before the check, so the context holds them even when the check
		// fails.
		context.setSelectIndexs(entryGrid.getSelectRows());
		if (null == context.getSelectIndexs() || context.getSelectIndexs().length == 0) {
			context.setSucced(false);
			context.setMessage(ResManager.loadKDString("\u8bf7\u5148\u9009\u62e9\u8981\u8bae\u4ef7\u7684\u5206\u5f55\u3002", "SrcNegotiateVerifySelectRows_0", "scm-src-formplugin", new Object[0]));
		}
	}

}

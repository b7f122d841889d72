/*
 * Prevents the next negotiation round while the current one is still open, failing the context
 * whenever the negotiation check on the project id, called with true as its second argument,
 * returns true.
 */
package kd.scm.src.formplugin.negotiate;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.src.common.util.SrcNegotiateUtil;

/**
 * 校验议标单是否结束
 */
public class SrcNegotiateVerifyNegBillEnd implements IExtPluginHandler{

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        verifyNegBillEnd(context);
    }

    protected void verifyNegBillEnd(ExtPluginContext context) {
        // A false result leaves the context's success flag and message unchanged.
        if (SrcNegotiateUtil.checkNegIsEnd(context.getProjectId(), true)) {
            context.setSucced(false);
            context.setMessage(ResManager.loadKDString("本轮议标未结束，不能发起下一轮议价。", "SrcNegotiateVerifyNegBillEnd_0", "scm-src-formplugin", new Object[0]));
        }
    }
}

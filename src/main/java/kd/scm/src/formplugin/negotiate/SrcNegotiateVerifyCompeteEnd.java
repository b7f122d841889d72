/*
 * Refuses a new negotiation when the multi-round bidding check on the project id returns true,
 * marking the context failed with a message that bidding has already started.
 */
package kd.scm.src.formplugin.negotiate;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.src.common.util.SrcNegotiateUtil;

/**
 * 校验是否已发起多轮竞价
 */
public class SrcNegotiateVerifyCompeteEnd implements IExtPluginHandler{

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        verifyCompeteEnd(context);
    }

    protected void verifyCompeteEnd(ExtPluginContext context) {
        // Only a true result changes the context; otherwise this handler has no effect.
        if (SrcNegotiateUtil.checkCompeteIsEnd(context.getProjectId())) {
            context.setSucced(false);
            context.setMessage(ResManager.loadKDString("已发起多轮竞价，请勿重复发起议价。", "SrcNegotiateVerifyCompeteEnd_0", "scm-src-formplugin", new Object[0]));
        }
    }
}

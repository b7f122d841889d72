/*
 * Refuses to add a negotiation to a sourcing project that is closed or terminated, marking the
 * context failed with a message when the project check on its id returns true.
 */
package kd.scm.src.formplugin.negotiate;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 校验是否关闭或终止
 *
 */
public class SrcNegotiateVerifyProjectClose implements IExtPluginHandler{

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        verifyCloseOrTerminated(context);
    }

    protected void verifyCloseOrTerminated(ExtPluginContext context) {
        // A project that is neither closed nor terminated leaves the context unchanged.
        if(PdsCommonUtils.isCloseOrTerminated(context.getProjectId())){
            context.setSucced(false);
            context.setMessage(ResManager.loadKDString("该寻源项目已终止，不允许再 添加议价。", "SrcNegotiateVerifyProjectClose_0", "scm-src-formplugin", new Object[0]));
        }
    }
}

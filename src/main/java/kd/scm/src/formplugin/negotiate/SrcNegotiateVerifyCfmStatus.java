/*
 * Stops a negotiation from being added once the project's quotes are locked, failing the context
 * with a message when the lock check on the project id returns true.
 */
package kd.scm.src.formplugin.negotiate;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.src.common.util.SrcNegotiateUtil;

/**
 * 校验报价是否已锁定
 */
public class SrcNegotiateVerifyCfmStatus implements IExtPluginHandler{

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        verifyCfmStatus(context);
    }

    protected void verifyCfmStatus(ExtPluginContext context) {
        // A false result leaves the context exactly as it was.
        if (SrcNegotiateUtil.checkCfmStatus(context.getProjectId())) {
            context.setSucced(false);
            context.setMessage(ResManager.loadKDString("报价已锁定,不允许添加议价。", "SrcNegotiateVerifyCfmStatus_0", "scm-src-formplugin", new Object[0]));
        }
    }
}

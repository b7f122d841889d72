/*
 * Default handler for the extension that SrcPurlistFillRatio.batchProcess invokes; it shows a
 * localized message through the context's view.
 */
package kd.scm.src.formplugin.comp;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 批量填写份额
 */
public class SrcPurlistFillRatioBatch implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        context.getView().showMessage(ResManager.loadKDString("批量填写份额的代码由二开实现。", "SrcPurlistFillRatioBatch_0", "scm-src-formplugin"));
    }

}

/*
 * Before each form operation except close, runs the extension plugins registered under a number
 * built from "dataupgrade", "_" and the operation key, passing the current view in the context.
 */
package kd.scm.src.formplugin;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * @功能描述：按操作执行对应的数据升级扩展插件
 */
public class SrcUpgradePlugin extends AbstractFormPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperation) {
        super.beforeDoOperation(beforeDoOperation);
        // The event source is cast to AbstractOperate, so this handler expects every operation
        // source on the form to be one.
        String operateKey = ((AbstractOperate) beforeDoOperation.getSource()).getOperateKey();
        if (!"close".equals(operateKey)) {
            executeUpgrade(operateKey);
        }
    }

    public void executeUpgrade(String opKey) {
        ExtPluginContext context = new ExtPluginContext();
        context.setView(this.getView());
        String number = PdsCommonUtils.buildString("dataupgrade", "_", opKey);
        ExtPluginFactory.executeExtplugin(number, context, false);
    }
}

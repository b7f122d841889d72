/*
 * Form plugin for the sourcing plan scheme template. Before data binding it stamps the ISV id onto
 * the view, and before a save it rebuilds the match fields from the scheme filter so the stored
 * value reflects the filter at save time.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 采购寻源方案模板插件
 */
public class SrcPlanSchemeEdit extends AbstractFormPlugin {
    @Override
    public void beforeBindData(EventObject eventobject) {
        super.beforeBindData(eventobject);

        // 设置isvid
        PdsCommonUtils.setIsvId(getView());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforedooperationeventargs) {
        super.beforeDoOperation(beforedooperationeventargs);

        String opKey = ((AbstractOperate) beforedooperationeventargs.getSource()).getOperateKey();
        switch (opKey) {
            case "save":
                // This runs in the before-operation hook, so the save that follows persists the
                // freshly built match field list under the src_planscheme_filter key.
                getModel().setValue("matchfield", ExtFilterUtils.getMatchFields(this.getView(), "src_planscheme_filter"));
                break;
            default:
                break;
        }
    }
}

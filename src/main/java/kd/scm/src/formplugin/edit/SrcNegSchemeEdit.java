/*
 * Edits a negotiation scheme. New data defaults to the request's org and that org's base currency,
 * and the ISV id is set before binding. Save stores the match fields computed from the form's
 * filter control.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SrcCurrencyUtil;

/**
 * description: 谈判方案编辑
 *
 */
public class SrcNegSchemeEdit extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        getModel().setValue("org", RequestContext.get().getOrgId());
        // Reads org.id back from the data entity after the line above, so the currency follows the
        // org just set.
        getModel().setValue("currency", SrcCurrencyUtil.getBaseCurrIdByOrg(getModel().getDataEntity().getLong("org.id")));
    }

    /**
     * 绑定页面数据前基础准备
     *
     * @param evt 数据绑定事件
     */
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        PdsCommonUtils.setIsvId(getView());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String opKey = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (opKey) {
            case "save":
                // The filter control key is the entity id plus "_filter".
                getModel().setValue("matchfield", ExtFilterUtils.getMatchFields(this.getView(), this.getView().getEntityId() + '_' + "filter")) ;
                break;
            default:
                break;
        }
    }
}

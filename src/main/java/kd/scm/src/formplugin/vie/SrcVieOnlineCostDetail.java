/*
 * Controls the cost detail panel and purchase-list hyperlinks on the online bidding form. After
 * binding it hides "costdetail" unless the flow configuration enables cost detail for the bill's
 * source flow. Clicks on hyperlinks in the entry grid go to the SrcPurListHyperlinkHandler
 * extension plugin.
 */
package kd.scm.src.formplugin.vie;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.ExtParameterUtils;

/**
 * <p>
 * 竞价成本明细插件类
 */
public class SrcVieOnlineCostDetail extends AbstractFormPlugin implements HyperLinkClickListener {

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);

        // 依据流程配置参数设置成本明细面板显隐
        setCostDetailVisible();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        // This registration is needed for hyperLinkClick to receive the grid's clicks.
        entryGrid.addHyperClickListener(this);
    }

    /**
     * 依据流程配置参数配置成本明细面板显隐
     */
    public void setCostDetailVisible() {
        DynamicObject billObj = this.getView().getModel().getDataEntity().getDynamicObject("viebill");
        long sourceFlowId = billObj.getLong("srctype.id");
        // 流程配置参数是否启用成本明细
        Object isEnableObj = ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isEnableCostDetail", Boolean.FALSE,
            billObj.getLong("id"));
        // Boolean.FALSE is passed as the default, so the panel is hidden when the parameter is not
        // set.
        boolean isEnableCostDetail = ExtParameterUtils.convertToBoolen(isEnableObj);
        if (!isEnableCostDetail) {
            // The panel is only ever hidden here, never made visible again.
            this.getView().setVisible(Boolean.FALSE, new String[] {"costdetail"});
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        ExtPluginContext context = new ExtPluginContext();
        context.setView(this.getView());
        context.setHyperLinkClickEvent(evt);
        // The click event goes to the extension handler through the context; this plugin does no
        // handling of its own.
        ExtPluginFactory.executeExtplugin("SrcPurListHyperlinkHandler", context, true);
    }

}

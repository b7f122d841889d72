/*
 * Hands supplier risk information off to extension plugins. The queryrisk operation runs the
 * PdsConformGetRiskInfo extension with the view and the operation arguments. A hyperlink click on
 * a risk-count field runs PdsConformQueryRiskInfo with the click event. Which entry grids get
 * hyperlink listeners depends on the form entity.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;

import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.conform.riskinfo.PdsConformGetRiskInfo;
import kd.scm.pds.common.conform.riskinfo.PdsConformQueryRiskInfo;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

public class SrcConformRiskEdit extends AbstractFormPlugin implements HyperLinkClickListener {

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        switch (opKey) {
            case "queryrisk":
                // Only queryrisk is handled. Other operation keys do nothing here.
                getRiskInfo(args);
                break;
        }
    }

    /**
     * 查询风险信息
     */
    public void getRiskInfo(AfterDoOperationEventArgs args) {
        ExtPluginContext context = new ExtPluginContext();
        context.setView(this.getView());
        context.setAfterDoOperationEventArgs(args);
        // The extension is looked up by the class's simple name. The context carries the view and
        // the operation arguments it needs.
        ExtPluginFactory.executeExtplugin(PdsConformGetRiskInfo.class.getSimpleName(), context, false);

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // src_supplier_select registers both the enrolled and the invited supplier grids.
        // src_supplier_invite registers only the invited grid. Any other entity registers none, so
        // hyperLinkClick never fires for it.
        if (this.getView().getEntityId().equals("src_supplier_select")) {// 寻源-选择参加供应商 报名供应商分录、邀请供应商分录注册事件
            EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entryenroll");// 报名供应商分录注册事件
            entryGrid.addHyperClickListener(this);

            EntryGrid entryGrid2 = (EntryGrid) this.getView().getControl("entrysupplier");// 邀请供应商分录注册事件
            entryGrid2.addHyperClickListener(this);
        } else if (this.getView().getEntityId().equals("src_supplier_invite")) {// 寻源-选择参加供应商 邀请供应商分录注册事件
            EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entrysupplier");
            entryGrid.addHyperClickListener(this);
        }

    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent args) {
        String fieldName = args.getFieldName();
        switch (fieldName) {
            // The enrolled-grid field and the invited-grid field share one handler. Clicks on
            // other fields are ignored.
            case "enrollrisknum":
            case "risknum":
                queryRiskInfo(args);
                break;
        }

    }

    /**
     * 查看风险信息
     */
    public void queryRiskInfo(HyperLinkClickEvent args) {
        ExtPluginContext context = new ExtPluginContext();
        context.setView(this.getView());
        context.setHyperLinkClickEvent(args);
        // The extension gets the click event itself, so it can read which field and row were
        // clicked.
        ExtPluginFactory.executeExtplugin(PdsConformQueryRiskInfo.class.getSimpleName(), context, false);
    }

}

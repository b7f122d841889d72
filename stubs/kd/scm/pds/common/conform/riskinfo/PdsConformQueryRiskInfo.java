// Replacement of the sourcing platform module's view of a supplier's risks: the list of the risks
// known of the supplier in the row whose risk count was clicked (pds_riskinfo).
package kd.scm.pds.common.conform.riskinfo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.OpenFormUtils;

public class PdsConformQueryRiskInfo implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        IFormView view = context.getView();
        HyperLinkClickEvent evt = context.getHyperLinkClickEvent();
        String supplierField = "enrollrisknum".equals(evt.getFieldName()) ? "enrollsupplier" : "supplier";
        Object supplier = view.getModel().getValue(supplierField, evt.getRowIndex());
        OpenFormUtils.openListPage(view, "pds_riskinfo", ShowType.MainNewTabPage, null,
                new QFilter("supplier", "=", supplier == null ? 0L : ((DynamicObject) supplier).getPkValue()), null);
    }
}

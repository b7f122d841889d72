// Replacement of the sourcing platform module's supplier risk query. The outside credit service it
// asks is not to be had: the risks known of each supplier stand in the store (pds_riskinfo:
// supplier, level, content).
package kd.scm.pds.common.conform.riskinfo;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

public class PdsConformGetRiskInfo implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    /**
     * Each supplier row of the form gets the number of risks known of its supplier: invited
     * suppliers (entrysupplier: supplier, risknum) and, on the supplier selection, enrolled ones
     * (entryenroll: enrollsupplier, enrollrisknum).
     */
    @Override
    public void process(ExtPluginContext context) {
        IDataModel model = context.getView().getModel();
        countRisks(model, "entrysupplier", "supplier", "risknum");
        if ("src_supplier_select".equals(context.getView().getEntityId())) {
            countRisks(model, "entryenroll", "enrollsupplier", "enrollrisknum");
        }
    }

    private void countRisks(IDataModel model, String entry, String supplierField, String countField) {
        DynamicObjectCollection rows = model.getEntryEntity(entry);
        for (int i = 0; i < rows.size(); i++) {
            QFilter filter = new QFilter("supplier", "=", rows.get(i).getLong(supplierField + ".id"));
            model.setValue(countField, QueryServiceHelper.query("pds_riskinfo", "id", filter.toArray()).size(), i);
        }
    }
}

// Replacement of the sourcing platform module's preset conformity point "suppliers at risk": the
// suppliers invited to the project (src_supplierinvite) of which risks are known (pds_riskinfo).
package kd.scm.pds.common.conform;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

public class PdsConformRiskSupplier implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        Set<String> names = new LinkedHashSet<>();
        for (DynamicObject invite : QueryServiceHelper.query("src_supplierinvite", "supplier.id,supplier.name",
                new QFilter("billid", "=", context.getProjectId()).toArray())) {
            if (QueryServiceHelper.exists("pds_riskinfo", new QFilter("supplier", "=", invite.getLong("supplier.id")).toArray())) {
                names.add(invite.getString("supplier.name"));
            }
        }
        context.getParamMap().put("count", names.size());
        context.setMessage(String.format(ResManager.loadKDString("有风险信息的供应商：%s", "PdsConformRiskSupplier_0", "scm-pds-common"),
                String.join("、", names)));
        context.setVerifyOk(true);
    }
}

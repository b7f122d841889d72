// Replacement of the sourcing platform module's enrolment: bid publishing hands each chosen supplier
// an invitation to tender (src_supplierinvite: billid, supplier, package, istender).
package kd.scm.pds.common.enroll;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class PdsEnrollFacade {

    /**
     * Each supplier row (supplier, package, istender) of the bill gets an invitation, unless
     * it already has one for that package, and is marked published (publishstatus B). A row
     * without supplier fails the batch: nothing is published and the message names its row.
     */
    public static PdsEnrollContext batchPublish(DynamicObject billObj, List<DynamicObject> rows, String operateKey) {
        PdsEnrollContext context = new PdsEnrollContext();
        for (DynamicObject row : rows) {
            if (row.getDynamicObject("supplier") == null) {
                context.setSucced(false);
                context.getMessage().append(String.format("第%s行：供应商不能为空。", row.getInt("seq")));
            }
        }
        if (!context.isSucced()) {
            return context;
        }
        List<DynamicObject> invites = new ArrayList<>();
        for (DynamicObject row : rows) {
            QFilter filter = new QFilter("billid", "=", billObj.getPkValue()).and("supplier", "=", row.getLong("supplier.id"))
                    .and("package", "=", row.getLong("package.id"));
            if (!QueryServiceHelper.exists("src_supplierinvite", filter.toArray())) {
                DynamicObject invite = BusinessDataServiceHelper.newDynamicObject("src_supplierinvite");
                invite.set("billid", billObj.getPkValue());
                invite.set("supplier", row.get("supplier"));
                invite.set("package", row.get("package"));
                invite.set("istender", row.getBoolean("istender"));
                invites.add(invite);
            }
            row.set("publishstatus", "B");
        }
        SaveServiceHelper.save(invites.toArray(new DynamicObject[0]));
        return context;
    }
}

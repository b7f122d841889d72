// Replacement of the sourcing platform module's bid opening control: the checks a bid opening must
// pass before it runs.
package kd.scm.pds.common.opencontrol;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.SrmCommonUtil;

public class PdsOpenControlFacade {

    /**
     * Checks the opening of the bill's packages (and suppliers, when opened by supplier): the bid
     * opening time (opentime) must have come, and no member of the project may still owe a
     * clarification of interests (src_memberclarify not audited). Each failed check adds its reason.
     */
    public static PdsOpenControlContext openControlValidate(DynamicObject billObj, String operateKey, Set<Long> packageIds,
            Set<Long> supplierIds, Map<String, Object> paramMap) {
        PdsOpenControlContext context = new PdsOpenControlContext();
        Date openTime = billObj.getDate("opentime");
        if (openTime != null && openTime.after(TimeServiceHelper.now())) {
            context.setSucced(false);
            context.getMessage().append(ResManager.loadKDString("未到开标时间。", "PdsOpenControlFacade_0", "scm-pds-common")).append('\n');
        }
        QFilter clarify = new QFilter("project", "=", SrmCommonUtil.getPkValue(billObj)).and("billstatus", "!=", "C");
        if (QueryServiceHelper.exists("src_memberclarify", clarify.toArray())) {
            context.setSucced(false);
            context.getMessage().append(ResManager.loadKDString("项目成员尚未完成利益关系澄清。", "PdsOpenControlFacade_1", "scm-pds-common")).append('\n');
        }
        return context;
    }
}

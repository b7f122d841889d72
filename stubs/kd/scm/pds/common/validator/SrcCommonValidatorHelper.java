// Replacement of the sourcing platform module's common validator of a bill operation: the bill status
// each operation starts from (submit: saved A; unsubmit and audit: submitted B; unaudit: audited C).
package kd.scm.pds.common.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public class SrcCommonValidatorHelper {

    /** The message why the operation may not run on the bill, or null. */
    public static String validate(DynamicObject billObj, String entityId, String operateKey, IFormView view) {
        return validate(billObj, entityId, operateKey, view, null);
    }

    public static String validate(DynamicObject billObj, String entityId, String operateKey, IFormView view, Object option) {
        String from = "submit".equals(operateKey) ? "A" : "unsubmit".equals(operateKey) || "audit".equals(operateKey) ? "B"
                : "unaudit".equals(operateKey) ? "C" : null;
        String status = billObj.getString("billstatus");
        if (from == null || from.equals(status) || "submit".equals(operateKey) && (status == null || status.isEmpty())) {
            return null;
        }
        return kd.bos.dataentity.resource.ResManager.loadKDString("单据%1$s的状态为%2$s，操作%3$s需要状态%4$s。", "SrcCommonValidatorHelper_0",
                "scm-pds-common", billObj.getString("billno") == null ? billObj.getPkValue() : billObj.getString("billno"), status, operateKey, from);
    }
}

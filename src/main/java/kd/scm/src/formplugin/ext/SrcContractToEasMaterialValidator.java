/*
 * Before a push-down to EAS, checks material purchase information unless the data source is "2",
 * handing the model, view and event to SrcContractUtils.isExistsMaterialPurchaseInfoByEntryIds.
 */
package kd.scm.src.formplugin.ext;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.src.common.contract.SrcContractUtils;

public class SrcContractToEasMaterialValidator implements IExtendPlugin {

    public void validate(IFormView view, BeforeDoOperationEventArgs args) {
        DynamicObjectCollection entryentity = view.getModel().getDataEntity(true)
                .getDynamicObjectCollection("entryentity");
        // 只取第一条分录中设置的数据来源来判断
        if (entryentity != null && entryentity.size() > 0) {
            // Only the first row is inspected, so mixed rows follow whatever source row 0 has; an
            // empty or missing collection skips the check.
            DynamicObject entry = entryentity.get(0);
            String reqsource = entry.getString("reqsource");
            if (!"2".equals(reqsource)) {
                SrcContractUtils.isExistsMaterialPurchaseInfoByEntryIds(view.getModel(), view, args);
            }
        }
    }

}

// Replacement of the sourcing platform module's carrying of a bill's header values into the component
// forms open in its page (found by SrcAppCache's record of each component page).
package kd.scm.pds.common.carryvalue;

import java.util.List;

import kd.bos.form.IFormView;
import kd.scm.pds.common.util.TemplateUtil;

public class PdsCarryValueFacade {

    /**
     * The value of the bill's field is set on each open component (the ones named, else all of the
     * bill's template) whose data holds that field.
     */
    public static void carryValueToComponent(IFormView billView, String fieldKey, List<String> compKeys) {
        List<String> keys = compKeys != null ? compKeys : TemplateUtil.getCompKeyListByTplEntry(billView.getModel().getDataEntity());
        Object value = billView.getModel().getValue(fieldKey);
        for (String compKey : keys) {
            IFormView compView = componentView(billView, compKey);
            if (compView != null && compView.getModel().getDataEntity().containsProperty(fieldKey)) {
                compView.getModel().setValue(fieldKey, value instanceof kd.bos.dataentity.entity.DynamicObject
                        ? ((kd.bos.dataentity.entity.DynamicObject) value).getPkValue() : value);
            }
        }
    }

    /** The component page of that entity open in the bill's page, or null. */
    public static IFormView componentView(IFormView billView, String compKey) {
        return kd.bos.standin.FormView.findChild(billView, compKey);
    }
}

package kd.scm.src.common.bidopen;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;

/**
 * 开标公共方法
 */
public class SrcBidOpenUtils {

    /** Whether the base value of the bid price is entered by hand: the scoring scheme says so (ismanualbasevalue). */
    public static boolean isManualBidBaseValue(DynamicObject billObj, DynamicObject scheme) {
        return scheme != null && scheme.getBoolean("ismanualbasevalue");
    }

    /** The row whose scheme changed takes the scheme's scoring formula; no scheme clears it. */
    public static void setProjectSchemeValue(IFormView view, PropertyChangedArgs e) {
        int row = e.getChangeSet()[0].getRowIndex();
        DynamicObject scheme = (DynamicObject) e.getChangeSet()[0].getNewValue();
        view.getModel().setValue("formula", scheme == null ? null : scheme.getString("formula"), row);
    }
}

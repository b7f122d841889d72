// Replacement of the sourcing platform module's default values of components: the rows of
// pds_compdefault (srctype: the bill's source flow, compkey, fieldkey, value).
package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.carryvalue.PdsCarryValueFacade;

public class PdsDefaultConfigUtil {

    /** Each open component of the bill takes the default values configured for the bill's source flow. */
    public static void setDefaultValue(IFormView billView) {
        long srcTypeId = billView.getModel().getDataEntity().getLong("srctype.id");
        for (DynamicObject row : QueryServiceHelper.query("pds_compdefault", "compkey,fieldkey,value",
                new QFilter("srctype", "=", srcTypeId).toArray())) {
            IFormView compView = PdsCarryValueFacade.componentView(billView, row.getString("compkey"));
            if (compView != null) {
                compView.getModel().setValue(row.getString("fieldkey"), row.get("value"));
            }
        }
    }
}

// Replacement of the sourcing platform module's mobile data facade: the handlers registered under
// the mobile entity's name (ExtPluginFactory) each fill their entry of the mobile form.
package kd.scm.pds.common.mob;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

public class PdsMobFacade {

    public static void handleMobData(IFormView view, String mobEntityName, DynamicObject billObj) {
        for (IPdsMobDataHandler handler : ExtPluginFactory.getInstance().<IPdsMobDataHandler>getExtPluginInstancesSingle(mobEntityName, null)) {
            PdsMobDataContext context = new PdsMobDataContext(view, billObj);
            handler.initContext(context);
            handler.getData(context);
            handler.setData(context);
        }
    }
}

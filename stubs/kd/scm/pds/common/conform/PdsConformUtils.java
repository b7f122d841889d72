// Replacement of the sourcing platform module's conformity query: one check point of a project is
// run by the plug-in it names.
package kd.scm.pds.common.conform;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

public class PdsConformUtils {

    /**
     * Runs the check point's plug-in (a registered number or a class name) on the project; it gives
     * the number of findings ("count" of the parameters) and their message. Returns its context.
     */
    public static ExtPluginContext conformQuery(DynamicObject projectObj, long pointId, String pluginName) {
        ExtPluginContext context = new ExtPluginContext();
        context.setProjectObj(projectObj);
        context.setBillObj(projectObj);
        context.setProjectId(projectObj == null ? 0L : projectObj.getLong("id"));
        context.getParamMap().put("pointid", pointId);
        ExtPluginFactory.executeExtplugin(pluginName, context, true, pluginName);
        return context;
    }
}

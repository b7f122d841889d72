// Stand-in for the host platform's conversion service: a push runs the conversion engine on the
// source bills picked (only their entry rows picked, where rows are named), with the conversion
// plug-in the data file's "$convertplugin" names for the rule ("SOURCE->TARGET"), if any.
package kd.bos.servicehelper.botp;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.standin.Converter;
import kd.bos.standin.HostRunner;
import kd.bos.standin.Store;

public class ConvertServiceHelper {

    public static ConvertOperationResult push(PushArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        Set<Object> billIds = new LinkedHashSet<>();
        Set<Object> entryIds = new LinkedHashSet<>();
        for (ListSelectedRow row : args.getSelectedRows()) {
            billIds.add(row.getPrimaryKeyValue());
            if (row.getEntryPrimaryKeyValue() != null) {
                entryIds.add(row.getEntryPrimaryKeyValue());
            }
        }
        String pluginName = Store.listLayout("convertplugin", args.getSourceEntityNumber() + "->" + args.getTargetEntityNumber());
        AbstractConvertPlugIn plugin;
        try {
            plugin = pluginName == null ? new AbstractConvertPlugIn() {
            } : HostRunner.newPlugin(pluginName);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        List<DynamicObject> targets = Converter.convert(args.getSourceEntityNumber(), args.getTargetEntityNumber(), plugin,
                billIds.toArray(), entryIds);
        targets.forEach(target -> result.getTargetBillIds().add(target.getPkValue()));
        if (targets.isEmpty()) {
            result.setSuccess(false);
            result.setMessage("没有可下推的数据。");
        }
        result.setFinishedTime(new java.util.Date());
        return result;
    }
}

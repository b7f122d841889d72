// Replacement of the sourcing platform module's extension registry: a handler that
// ExtPluginFactory.executeExtplugin runs on a shared context.
package kd.scm.pds.common.extplugin;

public interface IExtPluginHandler extends IExtendPlugin {

    void process(ExtPluginContext context);

    /** Marks the context failed with that message. */
    default void getUnSuccedResult(ExtPluginContext context, String message) {
        context.setSucced(false);
        context.setMessage(message);
    }
}

// Replacement of the sourcing platform module's extension registry: the mark of a class that the
// registry hands out by number (ExtPluginFactory.getExtPluginInstance); its callers know its methods.
package kd.scm.pds.common.extplugin;

import java.io.Serializable;

public interface IExtendPlugin extends Serializable {
}

// Replacement of the sourcing platform module's archive scheme filter: an extension filter of the
// projects an archive scheme applies to.
package kd.scm.pds.common.archive.schemefilter;

import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;

public interface IFileSchemeFilter extends IExtFilterPlugin<ExtFilterContext> {
}

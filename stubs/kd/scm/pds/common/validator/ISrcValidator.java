// Replacement of the sourcing platform module's validator interface: a check registered under a
// number (see ExtPluginFactory) that reports on the data it is handed.
package kd.scm.pds.common.validator;

public interface ISrcValidator {

    void validate(SrcValidatorData data);
}

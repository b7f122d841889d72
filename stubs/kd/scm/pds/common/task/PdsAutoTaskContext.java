// Replacement of the sourcing platform module's context of a scheduled task run.
package kd.scm.pds.common.task;

public class PdsAutoTaskContext {
}

// Replacement of the sourcing platform module's scheduled task: the scheduler calls execute.
package kd.scm.pds.common.task;

import java.io.Serializable;

public interface IPdsAutoTaskExecutor extends Serializable {

    void execute(PdsAutoTaskContext taskContext);
}

// Stand-in for the host platform's event after an entry row is added.
package kd.bos.entity.datamodel.events;

public class AfterAddRowEventArgs {
}

// Stand-in for the host platform's event after an entry row is added.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class AfterAddRowEventArgs {

    private final IDataEntityProperty entryProp;

    public AfterAddRowEventArgs(IDataEntityProperty entryProp) {
        this.entryProp = entryProp;
    }

    public IDataEntityProperty getEntryProp() {
        return entryProp;
    }
}

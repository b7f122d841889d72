// Stand-in for the host platform's state of a data entity: whether removed rows of its
// collections are still to be deleted when it is saved.
package kd.bos.dataentity.entity;

public class DataEntityState {

    private boolean removedItems = true;

    private boolean fromDatabase;

    /** Whether the object was read from the store (else it is new). */
    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    public void setRemovedItems(boolean removedItems) {
        this.removedItems = removedItems;
    }
}

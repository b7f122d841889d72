// Stand-in for the host platform's state of a data entity: whether it was read from the store.
package kd.bos.dataentity.entity;

public class DataEntityState {

    private boolean fromDatabase;

    /** Whether the object was read from the store (else it is new). */
    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    /** Whether removed rows of its collections are still to be deleted when it is saved (the stand-in's
     * save stores the collections as they are and does not keep it). */
    public void setRemovedItems(boolean removedItems) {
    }
}

// Stand-in for the host platform's state of a data entity: whether removed rows of its
// collections are still to be deleted when it is saved.
package kd.bos.dataentity.entity;

public class DataEntityState {

    private boolean removedItems = true;

    public void setRemovedItems(boolean removedItems) {
        this.removedItems = removedItems;
    }
}

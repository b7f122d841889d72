// Stand-in for the host platform's handle of a database transaction. The store is written by each
// save alone, so a transaction has nothing to hold back: a rollback is only recorded.
package kd.bos.db.tx;

public class TXHandle {

    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public void close() {
    }
}

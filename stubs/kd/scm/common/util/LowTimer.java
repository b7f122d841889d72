// Replacement of the supplier-relationship common module's stopwatch.
package kd.scm.common.util;

public class LowTimer {

    private long start = System.currentTimeMillis();

    /** Starts the count again. */
    public void reset() {
        start = System.currentTimeMillis();
    }

    /** Milliseconds since the timer was made. */
    public long msValue() {
        return System.currentTimeMillis() - start;
    }
}

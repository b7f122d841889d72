// Stand-in host: the server clock. A runner script (now) may set it to a fixed time; each run
// starts on the real clock.
package kd.bos.standin;

import java.util.Date;

public final class Clock {

    private static Date fixed;

    private Clock() {
    }

    public static Date now() {
        return fixed == null ? new Date() : new Date(fixed.getTime());
    }

    /** The clock stands at that time; null puts it back on the real clock. */
    public static void set(Date time) {
        fixed = time;
    }
}

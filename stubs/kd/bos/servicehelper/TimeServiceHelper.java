// Stand-in for the host platform's server clock.
package kd.bos.servicehelper;

import java.util.Date;

import kd.bos.standin.Clock;

public class TimeServiceHelper {

    public static Date now() {
        return Clock.now();
    }
}

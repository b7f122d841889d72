// Stand-in for the host platform's business log: each entry is printed by the runner.
package kd.bos.logging;

import kd.bos.standin.HostRunner;

public class BizLog {

    public static void log(String message) {
        HostRunner.print("log: " + message);
    }
}

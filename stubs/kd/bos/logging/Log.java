// Stand-in for the host platform's logger.
package kd.bos.logging;

public class Log {

    public void error(String message) {
        System.err.println("log error: " + message);
    }
}

// Stand-in for the host platform's logger.
package kd.bos.logging;

public class Log {

    public void info(String message) {
        System.err.println("log info: " + message);
    }

    public void error(String message) {
        System.err.println("log error: " + message);
    }
}

// Stand-in for the host platform's thread pools: a task handed over runs at once on the caller's
// thread, so that what it does is printed in order.
package kd.bos.threads;

public class ThreadPools {

    public static void executeOnce(String poolName, Runnable task) {
        task.run();
    }
}

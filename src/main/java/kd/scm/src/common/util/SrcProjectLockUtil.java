package kd.scm.src.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.servicehelper.TimeServiceHelper;

/**
 * 项目加锁：自动任务对同一项目的处理不重叠
 */
public class SrcProjectLockUtil {

    /** A lock lasts as long as the window in which an automatic task picks a project up. */
    private static final long LOCK_MILLIS = 600 * 1000L;

    private static final Map<String, Long> LOCKED_UNTIL = new ConcurrentHashMap<>();

    /** The lock key of an automatic task for a bill, for example "vieAutoStartLock_1001". */
    public static String getAutoTaskLockKey(String taskKey, long billId) {
        return taskKey + '_' + billId;
    }

    /** Takes the lock unless another run holds it still; true when it was taken. */
    public static boolean tryLockProject(String lockKey) {
        long now = TimeServiceHelper.now().getTime();
        synchronized (LOCKED_UNTIL) {
            Long until = LOCKED_UNTIL.get(lockKey);
            if (until != null && until > now) {
                return false;
            }
            LOCKED_UNTIL.put(lockKey, now + LOCK_MILLIS);
            return true;
        }
    }
}

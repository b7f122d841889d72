// Replacement of the sourcing platform module's object pool: values shared by key between plug-ins.
package kd.scm.pds.common.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PdsObjectPools {

    private static final Map<String, Object> POOL = new ConcurrentHashMap<>();

    public static void putInstance(String key, Object value) {
        POOL.put(key, value);
    }

    public static Object getInstance(String key) {
        return POOL.get(key);
    }
}

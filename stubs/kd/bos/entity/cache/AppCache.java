// Stand-in for the host platform's application caches: one map of values an application, kept
// while the host runs.
package kd.bos.entity.cache;

import java.util.HashMap;
import java.util.Map;

public class AppCache {

    private static final Map<String, IAppCache> CACHES = new HashMap<>();

    public static IAppCache get(String appId) {
        return CACHES.computeIfAbsent(appId, k -> new IAppCache() {
            private final Map<String, Object> values = new HashMap<>();

            @Override
            public void put(String key, Object value) {
                values.put(key, value);
            }

            @Override
            public <T> T get(String key, Class<T> type) {
                return type.cast(values.get(key));
            }
        });
    }
}

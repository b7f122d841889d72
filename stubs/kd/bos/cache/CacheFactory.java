// Stand-in for the host platform's cache factory: one shared cache per region name.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final Map<String, DistributeSessionlessCache> caches = new HashMap<>();

    private final TempFileCache tempFileCache = new TempFileCache();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return caches.computeIfAbsent(region, DistributeSessionlessCache::new);
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }
}

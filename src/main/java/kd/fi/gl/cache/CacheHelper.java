/*
 * Hands out the shared cache of a module, one region per module.
 */
package kd.fi.gl.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CacheHelper {
    private static final Map<CacheModule, DistributeCache> CACHES = new ConcurrentHashMap<>();

    private CacheHelper() {
    }

    public static DistributeCache getDistributeCache(CacheModule module) {
        return CACHES.computeIfAbsent(module, m -> new DistributeCache());
    }
}

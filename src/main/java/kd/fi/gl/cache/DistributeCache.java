/*
 * Text entries shared by every plug-in instance in the process, within one cache region.
 */
package kd.fi.gl.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeCache {
    private final Map<String, String> entries = new ConcurrentHashMap<>();

    public String get(String key) {
        return entries.get(key);
    }

    public void put(String key, String value) {
        entries.put(key, value);
    }

    public void remove(String key) {
        entries.remove(key);
    }
}

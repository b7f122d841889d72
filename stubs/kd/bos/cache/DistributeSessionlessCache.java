// Stand-in for the host platform's cache shared by all sessions of a region: text values by key.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

import kd.bos.standin.HostRunner;

public class DistributeSessionlessCache {

    private final String region;
    private final Map<String, String> values = new HashMap<>();

    public DistributeSessionlessCache(String region) {
        this.region = region;
    }

    public void put(String key, String value) {
        values.put(key, value);
        HostRunner.print("cache: " + region + "." + key + " = " + value);
    }
}

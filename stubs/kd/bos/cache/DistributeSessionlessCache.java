// Stand-in for the host platform's cache shared by all sessions of a region: text values by key.
package kd.bos.cache;

import kd.bos.standin.HostRunner;

public class DistributeSessionlessCache {

    private final String region;

    public DistributeSessionlessCache(String region) {
        this.region = region;
    }

    /** Prints the value put (no caller reads the cache back, so the stand-in does not keep it). */
    public void put(String key, String value) {
        HostRunner.print("cache: " + region + "." + key + " = " + value);
    }
}

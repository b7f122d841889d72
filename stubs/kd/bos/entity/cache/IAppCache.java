// Stand-in for the host platform's cache of an application shared by its pages.
package kd.bos.entity.cache;

public interface IAppCache {

    void put(String key, Object value);

    <T> T get(String key, Class<T> type);
}

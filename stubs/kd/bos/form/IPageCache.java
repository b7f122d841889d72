// Stand-in for the host platform's page cache: text values kept for one open page.
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);

    /** Puts each of the values under its key. */
    default void put(java.util.Map<String, String> values) {
        values.forEach(this::put);
    }
}

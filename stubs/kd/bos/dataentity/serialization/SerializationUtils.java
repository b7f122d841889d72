// Stand-in for the host platform's JSON serialization of values kept in caches and page parameters.
package kd.bos.dataentity.serialization;

import java.util.Collection;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

public class SerializationUtils {

    /** A collection or array as a JSON array, any other object as a JSON object of its bean properties. */
    public static String toJsonString(Object value) {
        if (value instanceof Collection || value instanceof Object[]) {
            return JSONArray.fromObject(value).toString();
        }
        JsonConfig config = new JsonConfig();
        // a value that cannot be rebuilt from JSON (no public no-argument constructor) is left out
        config.setJsonPropertyFilter((source, name, property) -> property != null && !rebuildable(property));
        return JSONObject.fromObject(value, config).toString();
    }

    private static boolean rebuildable(Object value) {
        if (value instanceof Number || value instanceof String || value instanceof Boolean || value instanceof Collection
                || value instanceof Map || value instanceof Object[] || value.getClass().isEnum()) {
            return true;
        }
        try {
            value.getClass().getConstructor();
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /** Whole numbers come back as Long, as the host reads ids. */
    private static Object number(Object item) {
        return item instanceof Integer ? Long.valueOf((Integer) item) : item;
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromJsonString(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            if (Collection.class.isAssignableFrom(type)) {
                Collection<Object> result = (Collection<Object>) type.getDeclaredConstructor().newInstance();
                JSONArray.fromObject(json).forEach(item -> result.add(number(item)));
                return (T) result;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return (T) JSONObject.toBean(JSONObject.fromObject(json), type);
    }
}

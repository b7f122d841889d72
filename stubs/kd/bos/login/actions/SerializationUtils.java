// Stand-in for the host platform's JSON serialization helpers of its sign-in module: a JSON object
// read back into a map of that class, nested objects as maps, keys in their order.
package kd.bos.login.actions;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.json.JSONObject;

public class SerializationUtils {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object fromJsonString(String json, Class<? extends Map> type) {
        try {
            return toMap(JSONObject.fromObject(json), type);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Map toMap(JSONObject json, Class<? extends Map> type) throws ReflectiveOperationException {
        Map map = type.getConstructor().newInstance();
        for (Object key : json.keySet()) {
            Object value = json.get(key);
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value, LinkedHashMap.class) : value);
        }
        return map;
    }
}

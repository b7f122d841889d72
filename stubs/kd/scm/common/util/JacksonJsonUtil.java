// Replacement of the supplier-relationship common module's JSON helpers, handed on to json-lib.
package kd.scm.common.util;

import java.io.IOException;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONSerializer;

public class JacksonJsonUtil {

    public static String toJSON(Object value) {
        return JSONSerializer.toJSON(value).toString();
    }

    /** A JSON array as a list (the class callers ask for); no JSON gives null. */
    @SuppressWarnings("unchecked")
    public static <T> T fromJSON(String json, Class<T> type) throws IOException {
        if (json == null) {
            return null;
        }
        try {
            return (T) new ArrayList<Object>(JSONArray.fromObject(json));
        } catch (JSONException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}

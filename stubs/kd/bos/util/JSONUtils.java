// Stand-in for the host platform's JSON helper: an object (its getters) as JSON text.
package kd.bos.util;

import java.io.IOException;

import net.sf.json.JSONObject;

public class JSONUtils {

    public static String toString(Object value) throws IOException {
        return JSONObject.fromObject(value).toString();
    }
}

// Stand-in for the host platform's resource manager: the text itself, with its arguments formatted in.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    public static String loadKDString(String text, String key, String app, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return text.contains("{0") ? MessageFormat.format(text, args) : String.format(text, args);
    }
}

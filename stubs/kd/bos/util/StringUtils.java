// Stand-in for the host platform's string helpers.
package kd.bos.util;

public class StringUtils {

    public static boolean isBlank(Object text) {
        return text == null || text.toString().trim().isEmpty();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}

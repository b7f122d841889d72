// Stand-in for the host platform's string helpers.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** Whether a value is null or reads as blank text. */
    public static boolean isBlank(Object value) {
        return value == null || isBlank(value.toString());
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** The text after the first occurrence of the separator, or "" where it does not occur. */
    public static String substringAfter(String text, String separator) {
        int at = text == null ? -1 : text.indexOf(separator);
        return at < 0 ? "" : text.substring(at + separator.length());
    }
}

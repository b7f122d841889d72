// Stand-in host: how the host converts, compares and prints field values.
package kd.bos.standin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;

public final class Values {

    private Values() {
    }

    public static long toLong(Object value) {
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return 0L;
        }
        return new BigDecimal(value.toString().trim()).longValue();
    }

    public static BigDecimal toBigDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(value.toString().trim());
    }

    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    public static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        Object parsed = parseDate(value.toString());
        if (parsed instanceof Date) {
            return (Date) parsed;
        }
        throw new IllegalArgumentException("not a date: " + value);
    }

    /** A text written as "2026-12-01 10:00:00" or "2026-12-01" becomes a date; any other stays text. */
    public static Object parseDate(String text) {
        String pattern = text.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? "yyyy-MM-dd HH:mm:ss"
                : text.matches("\\d{4}-\\d{2}-\\d{2}") ? "yyyy-MM-dd" : null;
        if (pattern == null) {
            return text;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return text;
        }
    }

    /** A runner argument as the value of a user's edit. */
    public static Object parse(String text) {
        if ("null".equals(text)) {
            return null;
        }
        if ("true".equals(text) || "false".equals(text)) {
            return Boolean.valueOf(text);
        }
        if (text.matches("-?(0|[1-9]\\d{0,17})")) {
            return Long.valueOf(text);
        }
        if (text.matches("-?\\d+\\.\\d+")) {
            return new BigDecimal(text);
        }
        if (text.matches("-?\\d+(,-?\\d+)+")) {
            String[] parts = text.split(",");
            Object[] ids = new Object[parts.length];
            for (int i = 0; i < parts.length; i++) {
                ids[i] = Long.valueOf(parts[i]);
            }
            return ids;
        }
        return parseDate(text);
    }

    /** The value a filter or a comparison sees: a referenced object counts by its id. */
    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return value;
    }

    /**
     * Compares two values as the database would: numbers by value, dates by time, any other as
     * text; an empty value counts as 0 beside a number and as "" beside a text.
     */
    public static int compare(Object left, Object right) {
        Object a = plain(left);
        Object b = plain(right);
        if (a instanceof Date || b instanceof Date) {
            if (a == null || b == null) {
                return a == null ? (b == null ? 0 : -1) : 1;
            }
            return toDate(a).compareTo(toDate(b));
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return toBigDecimal(a).compareTo(toBigDecimal(b));
            } catch (NumberFormatException e) {
                // a text that is no number is compared as text
            }
        }
        return String.valueOf(a == null ? "" : a).trim().compareTo(String.valueOf(b == null ? "" : b).trim());
    }

    public static String format(Object value) {
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        if (value instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) value;
            if (obj.getDataEntityType().getProperty("fbasedataid") != null) {
                return format(obj.get("fbasedataid"));
            }
            Object name = obj.get("name");
            return obj.getDataEntityType().getName() + "#" + obj.getPkValue() + (name == null ? "" : "(" + name + ")");
        }
        if (value instanceof Collection || value instanceof Object[]) {
            StringJoiner joiner = new StringJoiner(",", "[", "]");
            for (Object item : value instanceof Collection ? ((Collection<?>) value).toArray() : (Object[]) value) {
                joiner.add(format(item));
            }
            return joiner.toString();
        }
        return String.valueOf(value);
    }
}

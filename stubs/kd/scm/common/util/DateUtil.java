// Replacement of the maker's date helpers.
package kd.scm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /** The date as text in that pattern; no date gives "". */
    public static String date2str(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    /** The date a text of that pattern names, or null for an empty or unreadable text. */
    public static Date string2date(String text, String pattern) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The date that many months later (earlier for a negative count). */
    public static Date addMonth(Date date, int months) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(java.util.Calendar.MONTH, months);
        return calendar.getTime();
    }

    /** The date that many days later (earlier for a negative count). */
    public static Date addDays(Date date, int days) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(java.util.Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /** The date as shown to the user: "yyyy-MM-dd HH:mm:ss". */
    public static String getFormatEndDate(Date date) {
        return date2str(date, "yyyy-MM-dd HH:mm:ss");
    }
}

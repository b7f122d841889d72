// Replacement of the sourcing platform module's date helpers.
package kd.scm.pds.common.util;

import java.util.Date;

public class SrcDateUtils {

    public static Date addDateBySeconds(Date date, int seconds) {
        return new Date(date.getTime() + seconds * 1000L);
    }

    /** The date that many days later (earlier when negative). */
    public static Date getDateByOffsetDay(Date date, int days) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(java.util.Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /** The earliest quote date whose replies count as history: one year before the host's now. */
    public static Date getQueryHistoryDate(kd.scm.pds.common.extplugin.ExtPluginContext context) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(kd.bos.servicehelper.TimeServiceHelper.now());
        calendar.add(java.util.Calendar.YEAR, -1);
        return calendar.getTime();
    }
}

// Replacement of the sourcing platform module's date helpers.
package kd.scm.pds.common.util;

import java.util.Date;

public class SrcDateUtils {

    public static Date addDateBySeconds(Date date, int seconds) {
        return new Date(date.getTime() + seconds * 1000L);
    }

    /** The date that many days later (earlier when negative). */
    public static Date getDateByOffsetDay(Date date, int days) {
        return kd.scm.common.util.DateUtil.addDays(date, days);
    }

    /** The earliest quote date whose replies count as history: one year before the host's now. */
    public static Date getQueryHistoryDate(kd.scm.pds.common.extplugin.ExtPluginContext context) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(kd.bos.servicehelper.TimeServiceHelper.now());
        calendar.add(java.util.Calendar.YEAR, -1);
        return calendar.getTime();
    }

    /**
     * The row's begin, end and hours agree after one of them changed: a new end (or a begin while
     * no hours are set) gives the hours between begin and end; a new begin or hours give the end,
     * begin plus the hours.
     */
    public static void calculateDateTimes(String changed, kd.bos.dataentity.entity.DynamicObject row, String beginField,
            String endField, String hoursField) {
        Date begin = row.getDate(beginField);
        Date end = row.getDate(endField);
        java.math.BigDecimal hours = row.getBigDecimal(hoursField);
        if (begin == null) {
            return;
        }
        if (changed.equals(endField) || changed.equals(beginField) && hours.signum() == 0) {
            if (end != null) {
                row.set(hoursField, java.math.BigDecimal.valueOf(end.getTime() - begin.getTime())
                        .divide(java.math.BigDecimal.valueOf(3600000L), 2, java.math.RoundingMode.HALF_UP));
            }
        } else if (hours.signum() > 0) {
            row.set(endField, new Date(begin.getTime() + hours.multiply(java.math.BigDecimal.valueOf(3600000L)).longValue()));
        }
    }
}

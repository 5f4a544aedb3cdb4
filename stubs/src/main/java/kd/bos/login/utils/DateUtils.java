// Stand-in for the host platform: date helpers.
package kd.bos.login.utils;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    private DateUtils() {
    }

    public static Calendar toCalendar(Date date) {
        return org.apache.commons.lang3.time.DateUtils.toCalendar(date);
    }

    public static Date addDays(Date date, int days) {
        return org.apache.commons.lang3.time.DateUtils.addDays(date, days);
    }

    public static boolean isSameDay(Date first, Date second) {
        return org.apache.commons.lang3.time.DateUtils.isSameDay(first, second);
    }
}

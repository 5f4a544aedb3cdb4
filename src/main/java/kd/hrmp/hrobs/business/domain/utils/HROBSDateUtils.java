/*
 * Converts a date to its calendar day in the system time zone and gives the first and last moments
 * of its year through WbDateTimeUtils.
 */
package kd.hrmp.hrobs.business.domain.utils;

import java.time.LocalDate;
import java.util.Date;

import kd.bos.service.KDDateUtils;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.WbDateTimeUtils;

/**
 * Date helpers of the portal domain, in the system time zone.
 */
public class HROBSDateUtils {

    private HROBSDateUtils() {
    }

    public static LocalDate toLocalDate(Date date) {
        // The day is taken in the system time zone, not the JVM default, so a date near midnight
        // lands on the system's calendar day; a null date throws.
        return date.toInstant().atZone(KDDateUtils.getSysTimeZone().toZoneId()).toLocalDate();
    }

    public static Date getBeginDayOfYear(Date date) {
        return WbDateTimeUtils.getStartOfYear(date);
    }

    public static Date getEndDayOfYear(Date date) {
        return WbDateTimeUtils.getEndOfYear(date);
    }
}

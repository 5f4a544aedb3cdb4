// Stand-in for the host platform: date conversions in the system time zone.
package kd.bos.ext.hr.util.query;

import java.time.LocalDate;
import java.util.Date;

import kd.bos.service.KDDateUtils;

public final class DateTimeUtils {
    private DateTimeUtils() {
    }

    public static Date localDate2Date(LocalDate date) {
        return date == null ? null : Date.from(date.atStartOfDay(KDDateUtils.getSysTimeZone().toZoneId()).toInstant());
    }
}

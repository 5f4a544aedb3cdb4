/*
 * Parses a year and month such as 202403 or 2024/3 into the range from the first to the last day
 * of that month. The formatter pattern is built from the separator found after the year, and both
 * days go to createDateRange.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.parser.impl;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

import kd.bos.dataentity.Tuple;

public class YearMonthParser extends AbstractDateRangeParser {
    @Override
    public Tuple<Date, Date> parse(String dateStr, ZoneId zoneId) {
        if (!dateStr.matches("\\d{4}(?:[\\p{Punct}])?\\d{1,2}") && !dateStr.matches("\\d{4}[\\p{Punct}]\\d{1,2}")) {
            throw new DateTimeParseException("Not a year-month format", dateStr, 0);
        }

        String separator = extractSeparator(dateStr, 4, 6);

        String pattern;
        // With no separator, only six characters are accepted and other lengths throw.
        if (separator == null) {
            if (dateStr.length() == 6) {
                pattern = "yyyyMM";
            } else {
                throw new DateTimeParseException("Unsupported year-month format", dateStr, 0);
            }
        } else {
            pattern = "yyyy" + separator + "M";
        }

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern);
        YearMonth yearMonth = YearMonth.parse(dateStr, formatter);

        LocalDate firstDayOfMonth = yearMonth.atDay(1);
        // atEndOfMonth follows month lengths and leap years, so 2024-02 gives February 1 to
        // February 29.
        LocalDate lastDayOfMonth = yearMonth.atEndOfMonth();

        return createDateRange(firstDayOfMonth, lastDayOfMonth, zoneId);
    }
}

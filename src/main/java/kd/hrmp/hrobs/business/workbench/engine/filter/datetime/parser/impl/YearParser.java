/*
 * Turns exactly four digits into the range from January 1 to December 31 of that year via
 * createDateRange. Any other text, including a signed or five-digit year, throws
 * DateTimeParseException.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.parser.impl;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Date;

import kd.bos.dataentity.Tuple;

public class YearParser extends AbstractDateRangeParser {
    @Override
    public Tuple<Date, Date> parse(String dateStr, ZoneId zoneId) {
        if (!dateStr.matches("\\d{4}")) {
            throw new DateTimeParseException("Not a year format", dateStr, 0);
        }

        int year = Integer.parseInt(dateStr);

        LocalDate firstDayOfYear = LocalDate.of(year, 1, 1);
        LocalDate lastDayOfYear = LocalDate.of(year, 12, 31);

        return createDateRange(firstDayOfYear, lastDayOfYear, zoneId);
    }
}

/*
 * Parses a full date such as 20240305 or 2024-3-5 into a one-day range. The input is first checked
 * for a four-digit year, then digits with optional punctuation between them. The separator read
 * from the string builds a matching DateTimeFormatter pattern, and createDateRange turns the
 * single day into start and end dates in the given zone.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.parser.impl;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

import kd.bos.dataentity.Tuple;

public class YearMonthDayParser extends AbstractDateRangeParser {
    @Override
    public Tuple<Date, Date> parse(String dateStr, ZoneId zoneId) {
        if (!dateStr.matches("\\d{4}(?:[\\p{Punct}])?\\d{1,2}(?:[\\p{Punct}])?\\d{1,2}") && !dateStr.matches("\\d{4}[\\p{Punct}]\\d{1,2}[\\p{Punct}]\\d{1,2}")) {
            throw new DateTimeParseException("Not a year-month-day format", dateStr, 0);
        }

        String separator1 = extractSeparator(dateStr, 4, 6);
        String separator2 = extractSeparator(dateStr, 6, 8);

        // The second separator wins when it is present and differs from the first; otherwise the
        // first is used, and it may be null.
        String separator = (separator2 != null && (separator1 == null || !separator1.equals(separator2)))
                ? separator2 : separator1;

        String pattern;
        // With no separator, only an eight-character string is accepted and any other length
        // throws.
        if (separator == null) {
            if (dateStr.length() == 8) {
                pattern = "yyyyMMdd";
            } else {
                throw new DateTimeParseException("Unsupported year-month-day format", dateStr, 0);
            }
        } else {
            pattern = "yyyy" + separator + "M" + separator + "d";
        }

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern);
        LocalDate localDate = LocalDate.parse(dateStr, formatter);
        return createDateRange(localDate, localDate, zoneId);
    }
}

/*
 * Accepts a date followed by a space and a time, such as 2023-01-01 12:00:00, and returns the
 * one-second range around that instant.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.parser.impl;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

import kd.bos.dataentity.Tuple;

/**
 * 日期时间格式解析器
 * 用于解析包含日期和时间的字符串，如 2023-01-01 12:00:00
 */
public class DateTimeParser extends AbstractDateRangeParser {

    @Override
    public Tuple<Date, Date> parse(String dateStr, ZoneId zoneId) {
        if (dateStr.matches(DATE_TIME_PATTERN)) {
            // 提取日期部分的分隔符
            String separator = extractSeparator(dateStr, 4, 7);
            String datePattern;

            // With no separator in positions 4 to 6, a digit at index 7 means a compact date such
            // as 20230101 12:00:00, which is read as yyyyMMdd.
            if (separator == null) {
                if (dateStr.length() >= 8 && Character.isDigit(dateStr.charAt(7))) {
                    datePattern = "yyyyMMdd";
                } else {
                    throw new DateTimeParseException("Unsupported date format", dateStr, 0);
                }
            } else {
                // 构建日期部分的格式
                datePattern = "yyyy" + separator + "MM" + separator + "dd";
            }

            // 构建完整的日期时间格式
            String dateTimePattern = datePattern + " HH:mm:ss";
            // The formatter demands a two-digit month and day and a seconds field. Input that
            // passes the looser regex without them throws DateTimeParseException here, and the
            // helper moves on.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(dateTimePattern);
            LocalDateTime dateTime = LocalDateTime.parse(dateStr, formatter);
            return createTimeRange(dateTime, zoneId);
        }
        throw new DateTimeParseException("Not a date-time format", dateStr, 0);
    }

}

/*
 * Tries a fixed list of common date-time, date and time patterns in that order and returns the
 * first that parses the whole string. A date-time gives a one-second range and a date gives a
 * whole-day range. A bare time gives a one-second range on today's date in the given zone.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.parser.impl;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.Locale;

import kd.bos.dataentity.Tuple;

/**
 * 标准格式解析器
 * 用于尝试解析使用标准格式的日期字符串
 */
public class StandardFormatParser extends AbstractDateRangeParser {

    /**
     * Patterns are tried top to bottom and the first success wins, so order settles ambiguous
     * input. For example, 03/04/2023 10:00:00 matches dd/MM/yyyy first and means 3 April. By
     * contrast, 04/13/2023 10:00:00 fails that pattern on month 13 and is read by MM/dd/yyyy as 13
     * April. Repeated entries behave exactly like their first occurrence.
     */
    private static final String[] DATE_TIME_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss",
            "yyyy/MM/dd HH:mm:ss",
            "dd-MM-yyyy HH:mm:ss",
            "dd/MM/yyyy HH:mm:ss",
            "MM/dd/yyyy HH:mm:ss",
            "dd.MM.yyyy HH:mm:ss",

            // 中文格式
            "yyyy年MM月dd日 HH时mm分ss秒",

            "dd/MM/yyyy HH'h'mm'min'ss's'",
            "yyyy/MM/dd HH:mm:ss",
            "dd.MM.yyyy HH:mm:ss",
            "dd/MM/yyyy h:mm:ss a",
            "yyyy-MM-dd HH 'h' mm 'min' ss 's'",
            "dd/MM/yyyy HH:mm:ss",
            "dd/MM/yyyy h:mm:ss a",
            "yyyy-MM-dd hh:mm:ss a",
            "MM/dd/yyyy hh:mm:ss a",
            "dd-MM-yyyy HH:mm:ss",
            "yyyy.MM.dd HH:mm:ss",
            "dd-MM-yyyy hh:mm:ss a",
            "yyyy/MM/dd hh:mm:ss a"
    };

    /**
     * 日期格式列表（国际化日期格式）
     */
    private static final String[] DATE_PATTERNS = {
            // ISO 8601 标准格式
            "yyyy-MM-dd",

            "yyyy/MM/dd",
            "yyyy.MM.dd",
            "yyyyMMdd",
            "dd-MM-yyyy",
            "dd/MM/yyyy",
            "dd.MM.yyyy",
            "MM/dd/yyyy",

            // 中文格式
            "yyyy年MM月dd日",

            "yyyy/MM/dd",
            "dd.MM.yyyy",
            "dd/MM/yyyy",
            "dd-MM-yyyy",
            "yyyy.MM.dd",
            "MM-dd-yyyy",
            "dd-MM-yyyy",
            "yyyy/MM/dd",
            "dd/MM/yyyy",

            // 韩文格式
            "yyyy년 MM월 dd일",

            "dd-MM-yyyy",
            "dd/MM/yyyy",
            "dd.MM.yyyy"
    };

    /**
     * 时间格式列表（国际化时间格式）
     */
    private static final String[] TIME_PATTERNS = {
            "HH:mm:ss",
            "hh:mm:ss a",
            "HH:mm",
            "hh:mm a",

            // 中文格式
            "HH时mm分ss秒",

            "HH'h'mm'min'ss's'",

            // 韩文格式
            "a h시 mm분 ss초",

            "HH 'h' mm 'min' ss 's'",
            "h:mm:ss a",
            "hh:mm:ss",
            "h:mm a",

            // 俄文格式
            "HH '\u0447\u0430\u0441.' mm '\u043c\u0438\u043d.' ss '\u0441\u0435\u043a.'",

            "HH:mm:ss",
            "h:mm:ss a",
            "HH:mm:ss",
            "HH:mm:ss",
            "HH:mm:ss"
    };

    @Override
    public Tuple<Date, Date> parse(String dateStr, ZoneId zoneId) {
        // 检测语言环境
        Locale detectedLocale = detectLocaleFromDateTimeString(dateStr);

        // 尝试各种日期时间格式
        for (String pattern : DATE_TIME_PATTERNS) {
            try {
                // Every pattern uses the locale guessed from indicator words such as PM or 下午,
                // which decides how the text of an a field is read.
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern, detectedLocale);
                // LocalDateTime.parse must consume the whole string, so trailing text makes a
                // pattern fail rather than match partially.
                LocalDateTime dateTime = LocalDateTime.parse(dateStr, formatter);
                return createTimeRange(dateTime, zoneId);
            } catch (DateTimeParseException ignored) {
                // 尝试下一个格式
            }
        }

        // 尝试各种日期格式
        for (String pattern : DATE_PATTERNS) {
            try {
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern, detectedLocale);
                // Dates are tried only after every date-time pattern has failed. Example:
                // 2023年05月01日 gives 2023-05-01T00:00 to 23:59:59.999.
                LocalDate localDate = LocalDate.parse(dateStr, formatter);
                return createDateRange(localDate, localDate, zoneId);
            } catch (DateTimeParseException ignored) {
                // 尝试下一个格式
            }
        }

        // 尝试各种时间格式
        for (String pattern : TIME_PATTERNS) {
            try {
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern, detectedLocale);
                // Example: 14:30 fails HH:mm:ss and hh:mm:ss a. HH:mm then gives today at 14:30:00
                // to 14:30:00.999 in zoneId.
                LocalTime localTime = LocalTime.parse(dateStr, formatter);
                LocalDate today = LocalDate.now(zoneId);
                LocalDateTime dateTime = LocalDateTime.of(today, localTime);
                return createTimeRange(dateTime, zoneId);
            } catch (DateTimeParseException ignored) {
                // 尝试下一个格式
            }
        }

        // This is the last parser in the helper's chain, so this exception leads the helper to log
        // an error and throw IllegalArgumentException.
        throw new DateTimeParseException("Not a standard date format", dateStr, 0);
    }
}

/*
 * Parses the string with the current user's configured formats. It tries date plus time, then date
 * alone, then time alone, and returns the first that fits. Each failed attempt is swallowed. Only
 * when all three miss does it throw DateTimeParseException so the next parser runs.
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
import java.util.Map;

import kd.bos.dataentity.Tuple;

import org.apache.commons.lang3.StringUtils;

/**
 * 通用日期解析器 - 使用用户日期和时间格式
 */
public class GeneralDateParser extends AbstractDateRangeParser {

    @Override
    public Tuple<Date, Date> parse(String dateStr, ZoneId zoneId) {
        // These settings are fetched through getI18nDateTimeFormat on every call, so this parser
        // depends on a current user context.
        Map<String, String> i18nDateTimeFormat = getI18nDateTimeFormat();
        String dateFormat = i18nDateTimeFormat.get("dateFormat");
        String timeFormat = i18nDateTimeFormat.get("timeFormat");

        // 检测语言环境
        Locale detectedLocale = detectLocaleFromDateTimeString(dateStr);

        // 尝试使用组合格式解析
        if (StringUtils.isNotEmpty(dateFormat) && StringUtils.isNotEmpty(timeFormat)) {
            try {
                // The two converted patterns are joined with one space, e.g. yyyy-MM-dd and
                // HH:mm:ss give yyyy-MM-dd HH:mm:ss. The detected locale governs how AM/PM text is
                // read.
                String javaDateFormat = convertI18nPatternToJava(dateFormat);
                String javaTimeFormat = convertI18nPatternToJava(timeFormat);
                String dateTimePattern = javaDateFormat + " " + javaTimeFormat;

                DateTimeFormatter formatter = DateTimeFormatter.ofPattern(dateTimePattern, detectedLocale);
                LocalDateTime dateTime = LocalDateTime.parse(dateStr, formatter);
                return createTimeRange(dateTime, zoneId);
            } catch (DateTimeParseException ignored) {
                // 尝试下一个格式
            }
        }

        // 尝试仅使用日期格式
        if (StringUtils.isNotEmpty(dateFormat)) {
            try {
                String javaDateFormat = convertI18nPatternToJava(dateFormat);
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern(javaDateFormat, detectedLocale);
                LocalDate localDate = LocalDate.parse(dateStr, formatter);
                // A date alone covers the whole day, from 00:00 to the last instant of that day.
                return createDateRange(localDate, localDate, zoneId);
            } catch (DateTimeParseException ignored) {
                // 尝试下一个格式
            }
        }

        // 尝试仅使用时间格式
        if (StringUtils.isNotEmpty(timeFormat)) {
            try {
                String javaTimeFormat = convertI18nPatternToJava(timeFormat);
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern(javaTimeFormat, detectedLocale);
                LocalTime localTime = LocalTime.parse(dateStr, formatter);
                // A time alone is pinned to today's date in zoneId, so the same input gives a
                // different range on another day.
                LocalDate today = LocalDate.now(zoneId);
                LocalDateTime dateTime = LocalDateTime.of(today, localTime);
                return createTimeRange(dateTime, zoneId);
            } catch (DateTimeParseException ignored) {
                // 继续尝试下一个格式
            }
        }

        throw new DateTimeParseException("Not a recognized date format", dateStr, 0);
    }


}

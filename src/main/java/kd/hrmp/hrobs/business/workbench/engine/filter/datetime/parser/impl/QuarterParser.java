/*
 * Turns a year and quarter, such as 2023-Q1 or 2023Q3, into the whole-day range from the quarter's
 * first day to its last.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.parser.impl;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.Tuple;

/**
 * 季度格式解析器
 * 用于解析季度格式的日期字符串 (如 2023-Q1, 2023_Q2, 2023/Q3, 2023.Q4, 2023Q1 等)
 */
public class QuarterParser extends AbstractDateRangeParser {

    @Override
    public Tuple<Date, Date> parse(String dateStr, ZoneId zoneId) {
        // This check is case-sensitive, so only an uppercase Q gets past it, even though the
        // capture pattern below ignores case.
        if (dateStr.matches(QUARTER_PATTERN)) {
            int year, quarter;

            // 使用预定义的正则表达式来匹配季度格式
            Pattern quarterPattern = Pattern.compile(QUARTER_CAPTURE_PATTERN, Pattern.CASE_INSENSITIVE);
            Matcher matcher = quarterPattern.matcher(dateStr);

            if (matcher.find()) {
                // The separator is optional in the first alternative, so that alternative also
                // matches 2023Q1 and supplies the year and quarter through groups 2 and 3.
                if (matcher.group(1) != null) {
                    // 匹配可选分隔符格式 (2023-Q1、2023Q1)
                    year = Integer.parseInt(matcher.group(2));
                    quarter = Integer.parseInt(matcher.group(3));
                } else {
                    // 匹配无分隔符格式 (2023Q1)
                    year = Integer.parseInt(matcher.group(4));
                    quarter = Integer.parseInt(matcher.group(5));
                }
            } else {
                // 理论上不会执行到这里，因为上面的正则表达式已经匹配了
                year = Integer.parseInt(dateStr.substring(0, 4));
                quarter = Integer.parseInt(dateStr.substring(5, 6)); // 假设格式固定
            }

            // 计算季度对应的月份范围
            int startMonth = (quarter - 1) * 3 + 1;
            LocalDate firstDayOfQuarter = LocalDate.of(year, startMonth, 1);
            LocalDate lastDayOfQuarter = firstDayOfQuarter.plusMonths(3).minusDays(1);

            return createDateRange(firstDayOfQuarter, lastDayOfQuarter, zoneId);
        }

        throw new DateTimeParseException("Not a quarter format", dateStr, 0);
    }
}

/*
 * Resolves a free-text date filter value into an inclusive start/end Date pair by passing it
 * through a fixed chain of parsers and returning the first result. Each parser rejects input it
 * does not handle by throwing DateTimeParseException, which moves control on to the next one. The
 * parser instances are static and shared by every call. If no parser accepts the string, the
 * caller gets an IllegalArgumentException.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.parser;

import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.KDDateUtils;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.parser.impl.AbstractDateRangeParser;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.parser.impl.DateTimeParser;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.parser.impl.GeneralDateParser;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.parser.impl.QuarterParser;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.parser.impl.StandardFormatParser;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.parser.impl.YearMonthDayParser;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.parser.impl.YearMonthParser;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.parser.impl.YearParser;

import org.apache.commons.lang3.StringUtils;

/**
 * 日期范围解析助手类
 * <p>该类用于将字符串解析为日期范围(Tuple<Date, Date>)，按顺序依次尝试各解析器：
 * 如果字符串中没有时间部分，则开始时间为起始日的0点0分0秒，结束时间为结束日的最后一纳秒；
 * 如果字符串中包含时间部分，则开始时间为该秒的0纳秒，结束时间为该秒的999999999纳秒</p>
 */
public class DateRangeParserHelper {
    private static final Log LOG = LogFactory.getLog(DateRangeParserHelper.class);
    private static final YearParser YEAR_PARSER = new YearParser();
    private static final QuarterParser QUARTER_PARSER = new QuarterParser();
    private static final YearMonthParser YEAR_MONTH_PARSER = new YearMonthParser();
    private static final YearMonthDayParser YEAR_MONTH_DAY_PARSER = new YearMonthDayParser();
    private static final DateTimeParser DATETIME_PARSER = new DateTimeParser();
    private static final GeneralDateParser GENERAL_DATE_PARSER = new GeneralDateParser();
    private static final StandardFormatParser STANDARD_FORMAT_PARSER = new StandardFormatParser();

    /**
     * 从字符串解析日期范围
     * @param dateStr 日期字符串
     * @return 日期范围元组(开始日期, 结束日期)
     */
    public static Tuple<Date, Date> getDateRangeFromString(String dateStr) {
        // The system time zone is looked up once per call and handed to every parser, so all of
        // them turn wall-clock values into instants in the same zone.
        ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();
        // Surrounding whitespace never reaches the parsers' regex checks. A null input becomes an
        // empty string and goes through the same chain.
        dateStr = StringUtils.trimToEmpty(dateStr);

        // 按优先级顺序尝试解析
        List<AbstractDateRangeParser> parsers = Arrays.asList(
                YEAR_PARSER,
                QUARTER_PARSER,
                YEAR_MONTH_PARSER,
                YEAR_MONTH_DAY_PARSER,
                DATETIME_PARSER,
                GENERAL_DATE_PARSER,
                STANDARD_FORMAT_PARSER
        );

        // Order decides the winner: the first parser that returns ends the loop. Moving a parser
        // earlier lets it claim strings that a later one would also accept.
        for (AbstractDateRangeParser parser : parsers) {
            try {
                return parser.parse(dateStr, sysTimeZoneId);
            } catch (DateTimeParseException ignored) {
                // 尝试下一个解析器
            } catch (Exception e) {
                // Any other failure is logged, and the loop still continues with the next parser
                // instead of aborting.
                LOG.warn("Error parsing date with " + parser.getClass().getSimpleName() + ": " + dateStr, e);
            }
        }

        LOG.error("Unsupported date format: " + dateStr);
        // Reached only after every parser in the list has thrown.
        throw new IllegalArgumentException("Unsupported date format: " + dateStr);
    }
}

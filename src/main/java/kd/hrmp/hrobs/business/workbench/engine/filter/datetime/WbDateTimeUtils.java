/*
 * Turns date text in several shapes into java.util.Date values, and computes day, week, month,
 * quarter and year boundaries as single instants or as start/end Tuple pairs. Every boundary
 * method follows one path: read the zone from KDDateUtils, view the instant as a local date-time
 * in that zone, adjust its fields with java.time, then convert back with Date.from. The flexible
 * parser shares a cache, keyed by pattern, of per-thread SimpleDateFormat instances held in a
 * ConcurrentHashMap. Methods without a Date argument read today from the clock in that system
 * zone, so two separate calls can fall on different days if midnight passes between them.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.KDDateUtils;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Only static members; the formatter cache is the one piece of state shared between calls and
 * threads.
 */
public class WbDateTimeUtils {
	private static final Log LOG = LogFactory.getLog(WbDateTimeUtils.class);
	public static final String YYYY_MM_DD = "yyyy-MM-dd";
	public static final String YYYY_MM = "yyyy-MM";
	public static final String YYYY = "yyyy";
	public static final String YYYY_QUARTER = "yyyy-'Q'Q";
	public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
	// 表示空日期值的占位字符串
	public static final String NULL_VALUE = "NaN-NaN-NaN NaN:NaN:NaN";

	/**
	 * parseDateFlexible tries these in order. SimpleDateFormat.parse(String) stops once the
	 * pattern is satisfied and ignores trailing text, so longer patterns must come first: if
	 * yyyy-MM-dd came before the time patterns, a full date-time would parse successfully with its
	 * time dropped to midnight.
	 */
	private static final String[] DATE_PATTERNS = {
		YYYY_MM_DD_HH_MM_SS, "yyyy-MM-dd HH:mm", YYYY_MM_DD, "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm",
		"yyyy/MM/dd", "yyyy.MM.dd", YYYY_MM, "yyyy/MM", "yyyy.MM", "yyyyMMdd", YYYY};

	/**
	 * Keyed by pattern string; each value gives every thread its own SimpleDateFormat, because one
	 * instance holds mutable calendar state while parsing and cannot be used by several threads at
	 * once.
	 */
	private static final Map<String, ThreadLocal<SimpleDateFormat>> DATE_FORMATTERS = new ConcurrentHashMap<>();

	/**
	 * 支持多种日期格式的解析方法
	 * 使用ThreadLocal缓存格式化器，依次尝试各模式
	 *
	 * @param str 日期字符串，支持多种格式：
	 *            - yyyy-MM-dd
	 *            - yyyy-MM-dd HH:mm:ss
	 *            - yyyy/MM/dd
	 *            - yyyy/MM/dd HH:mm:ss
	 *            - yyyy.MM.dd
	 *            - yyyyMMdd
	 *            - yyyy-MM 等
	 * @return 解析后的Date对象，解析失败返回null
	 */
	public static Date parseDateFlexible(String str) {
		// Null or empty input returns null before any pattern is tried; input of only spaces is
		// trimmed to empty, fails every pattern and the fallback, and also ends as null.
		if (StringUtils.isEmpty(str)) {
			return null;
		}

		// 去除空格
		str = str.trim();

		// 使用ThreadLocal避免SimpleDateFormat线程安全问题和重复创建
		for (String pattern : DATE_PATTERNS) {
			try {
				SimpleDateFormat formatter = getDateFormat(pattern);
				// The first pattern that parses wins. Parsing is lenient and uses the JVM default
				// time zone, not the KDDateUtils zone, so an out-of-range field such as month 13
				// rolls into the next year instead of failing.
				return formatter.parse(str);
			} catch (ParseException e) {
				// 继续尝试下一种格式
			}
		}

		// 如果标准格式都失败，尝试一些特殊处理
		return parseDateWithCustomPatterns(str);
	}

	/**
	 * 特殊格式处理 - 作为最后尝试
	 */
	public static Date parseDateWithCustomPatterns(String dateStr) {
		// 根据长度和特征进行快速分发
		if (dateStr.contains(":")) {
			// Reached from parseDateFlexible only after every pattern in DATE_PATTERNS failed,
			// with a trimmed non-empty string; a null argument would throw here. Text containing a
			// colon is routed by length: 19 characters to the seconds pattern, 16 to the minutes
			// pattern, any other length to null.
			if (dateStr.length() == 19)
				return tryParseWithPattern(dateStr, YYYY_MM_DD_HH_MM_SS);
			if (dateStr.length() == 16)
				return tryParseWithPattern(dateStr, "yyyy-MM-dd HH:mm");
		} else if (dateStr.length() == 10) {
			// Ten characters without a colon is a full date, and the separator picks the pattern;
			// with none of dash, slash or dot, every check fails and the method returns null.
			if (dateStr.contains("-"))
				return tryParseWithPattern(dateStr, YYYY_MM_DD);
			if (dateStr.contains("/"))
				return tryParseWithPattern(dateStr, "yyyy/MM/dd");
			if (dateStr.contains("."))
				return tryParseWithPattern(dateStr, "yyyy.MM.dd");
		} else if (dateStr.length() == 8) {
			// Eight characters is read as compact year, month and day digits.
			return tryParseWithPattern(dateStr, "yyyyMMdd");
		} else if (dateStr.length() == 7) {
			// Seven characters is a year and month; only dash and slash separators get a pattern,
			// anything else returns null.
			if (dateStr.contains("-"))
				return tryParseWithPattern(dateStr, YYYY_MM);
			if (dateStr.contains("/"))
				return tryParseWithPattern(dateStr, "yyyy/MM");
		} else if (dateStr.length() == 4) {
			// Four characters is a bare year, giving January 1 at midnight in the JVM default
			// zone.
			return tryParseWithPattern(dateStr, YYYY);
		}

		// No length and separator rule matched.
		return null;
	}

	/**
	 * 尝试使用指定模式解析日期 - 避免重复代码
	 */
	private static Date tryParseWithPattern(String dateStr, String pattern) {
		// Turns a parse failure into null so each branch above can return the result directly.
		try {
			SimpleDateFormat formatter = getDateFormat(pattern);
			return formatter.parse(dateStr);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 获取线程安全的日期格式化器 - 带缓存
	 * SimpleDateFormat不是线程安全的，但ThreadLocal可以解决这个问题
	 * 同时避免重复创建相同模式的格式化器
	 */
	private static SimpleDateFormat getDateFormat(String pattern) {
		// 使用ThreadLocal.withInitial确保每个线程一个实例
		ThreadLocal<SimpleDateFormat> formatterRef = DATE_FORMATTERS.get(pattern);
		// A pattern not yet cached gets a ThreadLocal whose initializer builds the formatter
		// lazily, once per thread.
		if (formatterRef == null) {
			// 未缓存时创建并放入缓存
			formatterRef = ThreadLocal.withInitial(() -> new SimpleDateFormat(pattern));
			DATE_FORMATTERS.put(pattern, formatterRef);
		}
		// The first get on a thread runs the initializer; later calls on that thread return the
		// same instance, so no formatter is ever shared between threads.
		return formatterRef.get();
	}

	/**
	 * 将字符串转换为Date对象
	 *
	 * @param str          日期字符串，格式为：yyyy-MM-dd HH:mm:ss
	 * @param defaultValue 默认Date值，当字符串为null、空或等于空值标记时返回
	 * @return 转换后的Date对象
	 */
	public static Date parseDate(String str, Date defaultValue) {
		// Accepts only the yyyy-MM-dd HH:mm:ss layout, with a new formatter per call. Blank input
		// or the NULL_VALUE marker returns defaultValue, but text that fails to parse returns
		// null, not defaultValue. Trailing text after the seconds is ignored by the parser.
		try {
			// 创建日期格式化对象，指定日期字符串格式
			SimpleDateFormat df = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);

			// 检查输入字符串是否为空或等于特定的空值标记
			if (HRStringUtils.isEmpty(str) || HRStringUtils.equals(NULL_VALUE, str)) {
				// 如果为空则返回默认值
				return defaultValue;
			}
			// 将字符串解析为Date对象并返回
			return df.parse(str);
		} catch (ParseException e) {
			// 解析异常时返回null
			return null;
		}
	}

	/**
	 * Reads the whole string as a decimal year and returns January 1 at midnight in the system
	 * zone. Non-numeric text, surrounding spaces, or a year outside the LocalDate range throw
	 * inside the try and come back as null.
	 */
	public static Date parseYear(String yearStr) {
		if (yearStr == null || yearStr.isEmpty()) {
			return null;
		}
		try {
			// 获取系统时区
			ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();
			// 解析年份
			int year = Integer.parseInt(yearStr);
			// 构造该年份的 1 月 1 日
			LocalDate firstDayOfYear = LocalDate.of(year, 1, 1);
			// 转为 LocalDateTime
			LocalDateTime startOfYear = firstDayOfYear.atStartOfDay();
			// 转为 Date
			return Date.from(startOfYear.atZone(sysTimeZoneId).toInstant());
		} catch (Exception e) {
			// 解析失败则返回 null
			return null;
		}
	}

	/**
	 * Expects a year, a dash and a two-digit month, since MM parses exactly two digits; a
	 * one-digit month or any other layout makes YearMonth.parse throw, and the method returns
	 * null. Success gives day 1 of that month at midnight in the system zone.
	 */
	public static Date parseMonth(String monthStr) {
		if (monthStr == null || monthStr.isEmpty()) {
			return null;
		}
		try {
			// 获取系统时区
			ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();
			// 定义日期格式
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern(YYYY_MM);
			// 解析 YearMonth
			YearMonth yearMonth = YearMonth.parse(monthStr, formatter);
			// 取该月第一天
			LocalDate firstDayOfMonth = yearMonth.atDay(1);
			// 转为 LocalDateTime
			LocalDateTime startOfMonth = firstDayOfMonth.atStartOfDay();
			// 转为 Date
			return Date.from(startOfMonth.atZone(sysTimeZoneId).toInstant());
		} catch (Exception e) {
			return null;
		}
	}

	public static Date parseQuarter(String quarterStr) {
		if (quarterStr == null || quarterStr.isEmpty()) {
			return null;
		}
		try {
			// 获取系统时区
			ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();

			// 定义季度格式，支持 2025-Q1 这样的格式
			// 解析年份和季度
			String[] parts = quarterStr.split("-Q");
			// Splitting on the literal -Q turns year-Q3 text into a year part and a quarter part;
			// text without -Q leaves a single part, so reading parts[1] throws and the catch
			// returns null.
			int year = Integer.parseInt(parts[0]);
			// The start month is (quarter - 1) * 3 + 1, so quarter 3 gives 7. Quarter 0 or 5 gives
			// month -2 or 13, which LocalDate.of rejects, so only quarters 1 to 4 produce a date.
			int quarter = Integer.parseInt(parts[1]);

			// 计算季度第一个月
			int startMonth = (quarter - 1) * 3 + 1;

			// 得到季度第一天
			LocalDate firstDayOfQuarter = LocalDate.of(year, startMonth, 1);
			// 转为 LocalDateTime
			LocalDateTime startOfQuarter = firstDayOfQuarter.atStartOfDay();
			// 转为 Date
			return Date.from(startOfQuarter.atZone(sysTimeZoneId).toInstant());
		} catch (Exception e) {
			// Any failure from splitting, number parsing or date building ends here as null.
			return null;
		}
	}

	/**
	 * 将日期转换为指定格式的字符串
	 *
	 * @param date       待格式化的日期对象
	 * @param formatType 日期格式类型，如 "yyyy-MM-dd"
	 * @return 格式化后的日期字符串
	 */
	public static String formatDate(Date date, String formatType) {
		// 使用指定的日期格式创建格式化器
		SimpleDateFormat df = new SimpleDateFormat(formatType);

		// 将日期对象转换为字符串并返回
		return df.format(date);
	}

	/**
	 * 获取给定日期的开始时间（00:00:00.000）
	 *
	 * @param date 原始日期
	 * @return 该日期的开始时间（Date类型）
	 */
	public static Date getStartOfDay(Date date) {
		// 获取系统时区ID
		ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();
		// 将Date转换为LocalDateTime
		LocalDateTime localDateTime = date.toInstant().atZone(sysTimeZoneId).toLocalDateTime();
		// LocalTime.MIN keeps the date and zeroes hour through nanosecond; because the date-time
		// was taken in the system zone, the result is that zone's midnight, not the JVM's or
		// UTC's.
		LocalDateTime startOfDay = localDateTime.with(LocalTime.MIN);
		// 转换回Date类型并返回
		return Date.from(startOfDay.atZone(sysTimeZoneId).toInstant());
	}

	/**
	 * 获取指定日期的结束时间（23:59:59.999999999）
	 *
	 * @param date 需要获取结束时间的日期
	 * @return 该日期的结束时间的Date对象
	 */
	public static Date getEndOfDay(Date date) {
		// LocalTime.MAX carries 999999999 nanoseconds, but Date.from keeps only milliseconds, so
		// the returned Date is 23:59:59.999 and serves as an inclusive upper bound.
		ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();
		LocalDateTime localDateTime = date.toInstant().atZone(sysTimeZoneId).toLocalDateTime();
		LocalDateTime endOfDay = localDateTime.with(LocalTime.MAX);
		return Date.from(endOfDay.atZone(sysTimeZoneId).toInstant());
	}

	/**
	 * 获取下一天的开始时间（00:00:00）
	 *
	 * @param date 原始日期
	 * @return 下一天的开始时间（Date类型）
	 */
	public static Date getStartOfNextDay(Date date) {
		ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();
		LocalDateTime localDateTime = date.toInstant().atZone(sysTimeZoneId).toLocalDateTime();
		// Adding the day before resetting the time lets the last day of a month or year roll into
		// the next one; with getStartOfDay this gives a half-open range for the day.
		LocalDateTime startOfNextDay = localDateTime.plusDays(1).with(LocalTime.MIN);
		return Date.from(startOfNextDay.atZone(sysTimeZoneId).toInstant());
	}

	/**
	 * 获取昨天的开始时间（00:00:00）
	 *
	 * @return 昨天的开始时间（Date类型）
	 */
	public static Date getYesterday() {
		ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();
		// Uses today in the system zone rather than a passed date: one day back, at midnight.
		LocalDate yesterday = LocalDate.now(sysTimeZoneId).minusDays(1);
		LocalDateTime startOfDay = yesterday.atStartOfDay();
		return Date.from(startOfDay.atZone(sysTimeZoneId).toInstant());
	}

	/**
	 * 获取给定日期的开始时间（当月第一天的00:00:00）
	 *
	 * @param date 原始日期
	 * @return 当月开始时间（Date类型）
	 */
	public static Date getStartOfMonth(Date date) {
		// 获取系统时区ID
		ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();

		// 将Date转换为LocalDateTime
		LocalDateTime localDateTime = date.toInstant().atZone(sysTimeZoneId).toLocalDateTime();

		// 设置为当月第一天的开始时间
		LocalDateTime startOfMonth = localDateTime.withDayOfMonth(1).with(LocalTime.MIN);

		// 转换回Date类型并返回
		return Date.from(startOfMonth.atZone(sysTimeZoneId).toInstant());
	}

	/**
	 * 获取指定日期的月末时间（23:59:59.999999999）
	 *
	 * @param date 需要获取月末时间的日期
	 * @return 该日期所在月份的最后一天的结束时间的Date对象
	 */
	public static Date getEndOfMonth(Date date) {
		ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();
		LocalDateTime localDateTime = date.toInstant().atZone(sysTimeZoneId).toLocalDateTime();
		// lastDayOfMonth picks 28, 29, 30 or 31 from the month and year; the time then becomes the
		// last instant of the day, cut to milliseconds by Date.from.
		LocalDateTime endOfMonth = localDateTime
			.with(TemporalAdjusters.lastDayOfMonth())
			.with(LocalTime.MAX);
		return Date.from(endOfMonth.atZone(sysTimeZoneId).toInstant());
	}

	/**
	 * 获取下月第一天的开始时间（00:00:00）
	 *
	 * @param date 原始日期
	 * @return 下月开始时间（Date类型）
	 */
	public static Date getStartOfNextMonth(Date date) {
		ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();
		LocalDateTime localDateTime = date.toInstant().atZone(sysTimeZoneId).toLocalDateTime();
		// plusMonths clamps the day when the next month is shorter, for example day 31 of month 1
		// becomes the last day of month 2, and withDayOfMonth(1) then resets it; month 12 rolls
		// into January of the next year.
		LocalDateTime startOfNextMonth = localDateTime.plusMonths(1).withDayOfMonth(1).with(LocalTime.MIN);
		return Date.from(startOfNextMonth.atZone(sysTimeZoneId).toInstant());
	}

	/**
	 * 获取上个月第一天的开始时间（00:00:00）
	 *
	 * @return 上个月开始时间（Date类型）
	 */
	public static Date getLastMonth() {
		ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();
		// Taken from today; in January this gives December 1 of the previous year.
		LocalDate lastMonth = LocalDate.now(sysTimeZoneId).minusMonths(1);
		LocalDateTime startOfLastMonth = lastMonth.withDayOfMonth(1).atStartOfDay();
		return Date.from(startOfLastMonth.atZone(sysTimeZoneId).toInstant());
	}

	/**
	 * 获取下个月第一天的开始时间（00:00:00）
	 *
	 * @return 下个月开始时间（Date类型）
	 */
	public static Date getNextMonth() {
		ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();
		// Taken from today; in December this gives January 1 of the next year.
		LocalDate nextMonth = LocalDate.now(sysTimeZoneId).plusMonths(1);
		LocalDateTime startOfNextMonth = nextMonth.withDayOfMonth(1).atStartOfDay();
		return Date.from(startOfNextMonth.atZone(sysTimeZoneId).toInstant());
	}

	/**
	 * 获取给定日期所在季度的开始时间（季度第一个月第一天的00:00:00）
	 *
	 * @param date 原始日期
	 * @return 季度开始时间（Date类型）
	 */
	public static Date getStartOfQuarter(Date date) {
		ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();
		LocalDateTime localDateTime = date.toInstant().atZone(sysTimeZoneId).toLocalDateTime();

		// 获取季度开始月份
		int currentMonth = localDateTime.getMonthValue();
		// Integer division maps months 1-3, 4-6, 7-9 and 10-12 to start months 1, 4, 7 and 10; for
		// month 5, (4 / 3) * 3 + 1 = 4.
		int quarterStartMonth = ((currentMonth - 1) / 3) * 3 + 1;

		// The month changes before the day is set to 1, so a day such as 31 is clamped by
		// withMonth and then reset; every input ends on day 1.
		LocalDateTime startOfQuarter = localDateTime.withMonth(quarterStartMonth).withDayOfMonth(1).with(LocalTime.MIN);
		return Date.from(startOfQuarter.atZone(sysTimeZoneId).toInstant());
	}

	/**
	 * 获取指定日期的季度末时间（季度最后一个月的最后一天的23:59:59.999999999）
	 *
	 * @param date 需要获取季度末时间的日期
	 * @return 该日期所在季度的最后一天的结束时间的Date对象
	 */
	public static Date getEndOfQuarter(Date date) {
		ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();
		LocalDateTime localDateTime = date.toInstant().atZone(sysTimeZoneId).toLocalDateTime();

		// 计算当前季度的结束月份（1-12月之间，季度结束月份为3、6、9、12）
		int currentMonth = localDateTime.getMonthValue();
		// For month 5, (4 / 3 + 1) * 3 = 6, so the end month is always 3, 6, 9 or 12. withMonth
		// runs before lastDayOfMonth, so a day 31 moved into month 6 is clamped to 30 first, and
		// the adjuster then sets the last day either way.
		int quarterEndMonth = ((currentMonth - 1) / 3 + 1) * 3;

		// 设置为该季度最后一月的最后一天的结束时间
		LocalDateTime endOfQuarter = localDateTime
			.withMonth(quarterEndMonth)
			.with(TemporalAdjusters.lastDayOfMonth())
			.with(LocalTime.MAX);

		return Date.from(endOfQuarter.atZone(sysTimeZoneId).toInstant());
	}

	/**
	 * 获取下季度第一天的开始时间（00:00:00）
	 *
	 * @param date 原始日期
	 * @return 下季度开始时间（Date类型）
	 */
	public static Date getStartOfNextQuarter(Date date) {
		ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();
		LocalDateTime localDateTime = date.toInstant().atZone(sysTimeZoneId).toLocalDateTime();

		// 计算下季度开始月份
		int currentMonth = localDateTime.getMonthValue();
		// One quarter past the current start: month 4 gives (1 + 1) * 3 + 1 = 7, and month 11
		// gives (3 + 1) * 3 + 1 = 13.
		int nextQuarterStartMonth = (((currentMonth - 1) / 3) + 1) * 3 + 1;

		// 如果下季度开始月份超过12，说明跨年了
		LocalDateTime startOfNextQuarter;
		// 13 is the only value above 12 and means the fourth quarter; withMonth(13) would throw,
		// so this branch moves to January 1 of the next year instead.
		if (nextQuarterStartMonth > 12) {
			startOfNextQuarter = localDateTime.plusYears(1)
				.withMonth(1)
				.withDayOfMonth(1)
				.with(LocalTime.MIN);
		} else {
			startOfNextQuarter = localDateTime.withMonth(nextQuarterStartMonth)
				.withDayOfMonth(1)
				.with(LocalTime.MIN);
		}

		return Date.from(startOfNextQuarter.atZone(sysTimeZoneId).toInstant());
	}

	/**
	 * 获取上季度第一天的开始时间（00:00:00）
	 *
	 * @return 上季度开始时间（Date类型）
	 */
	public static Date getLastQuarter() {
		ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();
		LocalDate today = LocalDate.now(sysTimeZoneId);

		// 计算上季度开始月份
		int currentMonth = today.getMonthValue();
		// One quarter before the current start: month 5 gives (1 - 1) * 3 + 1 = 1, while months 1
		// to 3 give (0 - 1) * 3 + 1 = -2.
		int lastQuarterStartMonth = (((currentMonth - 1) / 3) - 1) * 3 + 1;

		LocalDate startOfLastQuarter;
		// A value of zero or less occurs only in the first quarter, so the previous quarter begins
		// October 1 of last year.
		if (lastQuarterStartMonth <= 0) {
			// 如果是第一季度，上一个季度是上一年第四季度
			startOfLastQuarter = today.minusYears(1)
				.withMonth(10)
				.withDayOfMonth(1);
		} else {
			startOfLastQuarter = today.withMonth(lastQuarterStartMonth)
				.withDayOfMonth(1);
		}
		LocalDateTime startOfLastQuarterTime = startOfLastQuarter.atStartOfDay();
		return Date.from(startOfLastQuarterTime.atZone(sysTimeZoneId).toInstant());
	}

	/**
	 * 获取给定日期所在年份的结束时间（12月31日 23:59:59.999999999）
	 *
	 * @param date 原始日期
	 * @return 年份结束时间
	 */
	public static Date getEndOfYear(Date date) {
		// lengthOfYear is 365 or 366, so withDayOfYear of that value lands on December 31 in
		// common and leap years alike.
		ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();
		// 将Date转换为LocalDateTime
		LocalDateTime localDateTime = date.toInstant().atZone(sysTimeZoneId).toLocalDateTime();
		// 获取该年的天数 → 用于定位最后一天
		LocalDateTime endOfYear = localDateTime.withDayOfYear(localDateTime.toLocalDate().lengthOfYear())
			.with(LocalTime.MAX);

		// 转换为 Date 类型
		return Date.from(endOfYear.atZone(sysTimeZoneId).toInstant());
	}

	/**
	 * 获取下个季度第一天的开始时间（00:00:00）
	 *
	 * @return 下个季度开始时间（Date类型）
	 */
	public static Date getNextQuarter() {
		ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();
		LocalDate today = LocalDate.now(sysTimeZoneId);

		// 计算下季度开始月份
		int currentMonth = today.getMonthValue();
		// Same formula as getStartOfNextQuarter, applied to today: month 12 gives 13 and takes the
		// next-year branch.
		int nextQuarterStartMonth = (((currentMonth - 1) / 3) + 1) * 3 + 1;

		LocalDate startOfNextQuarter;
		if (nextQuarterStartMonth > 12) {
			// 如果是第四季度，下一个季度是下一年第一季度
			startOfNextQuarter = today.plusYears(1)
				.withMonth(1)
				.withDayOfMonth(1);
		} else {
			startOfNextQuarter = today.withMonth(nextQuarterStartMonth)
				.withDayOfMonth(1);
		}

		LocalDateTime startOfNextQuarterTime = startOfNextQuarter.atStartOfDay();
		return Date.from(startOfNextQuarterTime.atZone(sysTimeZoneId).toInstant());
	}

	/**
	 * 获取给定日期所在年份的第一天的开始时间（1月1日的00:00:00）
	 *
	 * @param date 原始日期
	 * @return 年份开始时间（Date类型）
	 */
	public static Date getStartOfYear(Date date) {
		ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();
		LocalDateTime localDateTime = date.toInstant().atZone(sysTimeZoneId).toLocalDateTime();
		// withDayOfYear(1) moves straight to January 1 of the same year, whatever the input month.
		LocalDateTime startOfYear = localDateTime.withDayOfYear(1).with(LocalTime.MIN);
		return Date.from(startOfYear.atZone(sysTimeZoneId).toInstant());
	}

	/**
	 * 获取下年第一天的开始时间（00:00:00）
	 *
	 * @param date 原始日期
	 * @return 下年开始时间（Date类型）
	 */
	public static Date getStartOfNextYear(Date date) {
		ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();
		LocalDateTime localDateTime = date.toInstant().atZone(sysTimeZoneId).toLocalDateTime();
		// plusYears first, then day 1 of the year; a February 29 input is clamped by plusYears and
		// then reset, so any day of the year gives January 1 of the next year.
		LocalDateTime startOfNextYear = localDateTime.plusYears(1).withDayOfYear(1).with(LocalTime.MIN);
		return Date.from(startOfNextYear.atZone(sysTimeZoneId).toInstant());
	}

	/**
	 * 获取去年第一天的开始时间（00:00:00）
	 *
	 * @return 去年开始时间（Date类型）
	 */
	public static Date getLastYear() {
		ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();
		// One year back from today, then January 1 of that year.
		LocalDate lastYear = LocalDate.now(sysTimeZoneId).minusYears(1);
		LocalDateTime startOfLastYear = lastYear.withDayOfYear(1).atStartOfDay();
		return Date.from(startOfLastYear.atZone(sysTimeZoneId).toInstant());
	}

	/**
	 * 计算当前日期基于时区的今天时间范围
	 *
	 * @return 返回一个Tuple对象，包含当前日期的开始时间（当天00:00:00）和结束时间（当天23:59:59.999999999）
	 */
	public static Tuple<Date, Date> getTodayRange() {
		// 获取系统时区ID
		ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();

		// 获取指定时区的当前日期
		LocalDate today = LocalDate.now(sysTimeZoneId);

		// 计算当前日期开始时间（日期+0时0分0秒）
		LocalDateTime startOfDay = today.atStartOfDay();

		// 计算当前日期结束时间（当前日期+23时59分59.999999999秒）
		LocalDateTime endOfDay = today.atTime(LocalTime.MAX);

		// 将LocalDateTime转换为Date
		Date startDate = Date.from(startOfDay.atZone(sysTimeZoneId).toInstant());
		// Both ends come from one LocalDate, so they always fall on the same calendar day even if
		// the clock passes midnight between the two conversions; the end is cut to 23:59:59.999.
		Date endDate = Date.from(endOfDay.atZone(sysTimeZoneId).toInstant());

		// 创建并返回包含开始和结束时间的Tuple对象
		return Tuple.create(startDate, endDate);
	}

	/**
	 * 获取当前日期对应的本周开始和结束时间
	 * 周一为一周的开始，周日为一周的结束
	 *
	 * @return 返回本周的开始日期和结束日期组成的Tuple，其中第一个元素为开始日期，第二个元素为结束日期
	 */
	public static Tuple<Date, Date> getThisWeekDateRange() {
		ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();
		LocalDate today = LocalDate.now(sysTimeZoneId);

		// 计算本周的开始日期（周一）
		LocalDate startOfWeek = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));

		// 计算本周的结束日期（周日）
		LocalDate endOfWeek = today.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));

		// 将LocalDate转换为LocalDateTime并设置时间为一天的开始和结束
		LocalDateTime startDateTime = startOfWeek.atStartOfDay();
		LocalDateTime endDateTime = endOfWeek.atTime(LocalTime.MAX);

		// 将LocalDateTime转换为Date
		Date startDate = Date.from(startDateTime.atZone(sysTimeZoneId).toInstant());
		Date endDate = Date.from(endDateTime.atZone(sysTimeZoneId).toInstant());

		// 返回开始和结束日期
		return Tuple.create(startDate, endDate);
	}

	/**
	 * 计算当前日期所在月份的日期范围（本月第一天和最后一天）
	 *
	 * @return 返回包含本月第一天和最后一天日期的Tuple，其中第一个元素是Date对象，表示本月第一天的0点0分0秒，
	 * 第二个元素是Date对象，表示本月最后一天的23点59分59秒
	 */
	public static Tuple<Date, Date> ThisMonthDateRange() {
		// 获取系统时区ID
		ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();
		// One today value feeds both ends; lastDayOfMonth covers months of 28 to 31 days,
		// including leap February.
		LocalDate today = LocalDate.now(sysTimeZoneId);

		// 获取当前月的第一天
		LocalDateTime startOfMonth = today.withDayOfMonth(1).atStartOfDay(); // 设置为当天的0时0分0秒

		// 获取当前月的最后一天
		LocalDateTime endOfMonth = today.with(TemporalAdjusters.lastDayOfMonth()).atTime(LocalTime.MAX); // 设置为当天的23时59分59.999999999秒

		// 转换为Date类型
		Date startDate = Date.from(startOfMonth.atZone(sysTimeZoneId).toInstant());
		Date endDate = Date.from(endOfMonth.atZone(sysTimeZoneId).toInstant());

		// 返回包含月第一天和月最后一天的日期对
		return Tuple.create(startDate, endDate);
	}

	/**
	 * 计算当前日期所在季度的开始时间和结束时间。
	 *
	 * @return 返回一个Tuple对象，其中包含当前季度的开始时间和结束时间的Date对象。
	 */
	public static Tuple<Date, Date> getThisQuarterDateRange() {
		ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();
		// Day 1 is set before the month changes, so moving the month never clamps the day; for
		// month 8 the start month is (7 / 3) * 3 + 1 = 7.
		LocalDate today = LocalDate.now(sysTimeZoneId);

		// 计算当前季度的开始时间
		LocalDateTime startOfQuarter = today.withDayOfMonth(1)
			.withMonth((today.getMonthValue() - 1) / 3 * 3 + 1)
			.atStartOfDay();

		// 计算当前季度的结束时间
		LocalDateTime endOfQuarter = startOfQuarter.plusMonths(2)
			.with(TemporalAdjusters.lastDayOfMonth())
			.with(LocalTime.MAX);

		// 转换为Date类型并返回
		Date startDate = Date.from(startOfQuarter.atZone(sysTimeZoneId).toInstant());
		// The end is the start plus two months, then the last day of that month: a quarter
		// starting in month 7 ends on the last day of month 9.
		Date endDate = Date.from(endOfQuarter.atZone(sysTimeZoneId).toInstant());

		return Tuple.create(startDate, endDate);
	}

	/**
	 * 计算未来几天的时间范围，考虑指定的时区
	 *
	 * @param daysToAdd 要加的天数
	 * @return 返回一个包含开始和结束时间的Tuple对象
	 */
	public static Tuple<Date, Date> futureDateWithTimeZone(long daysToAdd) {
		// The range starts tomorrow, not today, and spans daysToAdd whole days: with 3 it runs
		// from tomorrow through three days from now, and with 1 both ends fall on tomorrow. With 0
		// the end day is today, one day before the start.
		ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();

		// 使用指定时区获取当前日期
		LocalDate today = LocalDate.now(sysTimeZoneId);
		// 开始日期（明天）
		LocalDate firstDayOfRange = today.plusDays(1);
		// 结束日期（根据daysToAdd计算）
		LocalDate endDayOfRange = firstDayOfRange.plusDays(daysToAdd - 1);
		// 开始时间（开始日期的当天0点）
		LocalDateTime startDateTime = firstDayOfRange.atStartOfDay();
		// 结束时间（结束日期的23:59:59.999999999）
		LocalDateTime endDateTime = endDayOfRange.atTime(LocalTime.MAX);
		// 转换为Date类型并返回
		Date startDate = Date.from(startDateTime.atZone(sysTimeZoneId).toInstant());
		Date endDate = Date.from(endDateTime.atZone(sysTimeZoneId).toInstant());

		return Tuple.create(startDate, endDate);
	}

	/**
	 * 将日期列表转换为逗号分隔的日期字符串
	 * <p>
	 * 该方法接收一个包含Date对象的列表，将其转换为逗号分隔的日期字符串格式。
	 * 在转换过程中会根据系统时区设置，将时间转换为系统时区的本地时间，并格式化为yyyy-MM-dd格式。
	 * 非Date类型的元素会被忽略。
	 * </p>
	 *
	 * @param dateList 包含Date对象的列表，不能为null
	 * @return 格式化后的日期字符串，日期之间用逗号分隔；如果列表为空则返回空字符串
	 */
	public static String formatDateListToString(List<Object> dateList) {
		// 获取系统时区ID
		ZoneId sysTimeZoneId = KDDateUtils.getSysTimeZone().toZoneId();

		// 定义日期格式化器，使用yyyy-MM-dd格式
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

		// 使用流处理将日期列表转换为指定格式的字符串
		return dateList.stream()
			.filter(date -> date instanceof Date)
			.map(date -> (Date) date)
			.map(date -> date.toInstant()
				.atZone(sysTimeZoneId)
				.toLocalDateTime()
				.format(formatter))
			.collect(Collectors.joining(","));
	}


}

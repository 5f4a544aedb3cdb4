/*
 * Supplies the shared machinery for the date range parsers. It provides regex building blocks that
 * subclasses match before attempting a parse. It also provides builders that widen a LocalDate
 * span to whole days, or a LocalDateTime to one whole second, and convert both ends to Date in a
 * given zone. Further helpers find a date separator, guess a Locale from AM/PM words, turn
 * platform pattern letters into java.time letters and read the current user's format settings.
 * Subclasses override parse and throw DateTimeParseException when the input is not theirs, which
 * DateRangeParserHelper treats as the signal to try the next parser.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.parser.impl;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.inte.api.IInteService;
import kd.bos.inte.service.InteServiceImpl;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.parser.IDateRangeParser;

import org.apache.commons.collections.MapUtils;

/**
 * 日期解析器基类
 */
public abstract class AbstractDateRangeParser implements IDateRangeParser {

    // 标点符号分隔符正则表达式
    public static final String PUNCTUATION_SEPARATOR = "[\\p{Punct}]";
    // 年份正则表达式
    public static final String YEAR_PATTERN = "\\d{4}";
    // 年月正则表达式 (不指定分隔符)
    public static final String YEAR_MONTH_PATTERN = YEAR_PATTERN + "(?:" + PUNCTUATION_SEPARATOR + ")?" + "\\d{1,2}";
    // 年月日正则表达式 (不指定分隔符)
    public static final String YEAR_MONTH_DAY_PATTERN = YEAR_PATTERN + "(?:"+ PUNCTUATION_SEPARATOR + ")?" + "\\d{1,2}" + "(?:" + PUNCTUATION_SEPARATOR + ")?" + "\\d{1,2}";
    // 季度正则表达式 (不指定分隔符)
    public static final String QUARTER_PATTERN = YEAR_PATTERN + "(?:" + PUNCTUATION_SEPARATOR + ")?" + "Q[1-4]|" + YEAR_PATTERN + "Q[1-4]";
    // 季度捕获组正则
    public static final String QUARTER_CAPTURE_PATTERN = "((" + YEAR_PATTERN + ")(?:" + PUNCTUATION_SEPARATOR + ")?" + "Q([1-4]))|(" + YEAR_PATTERN + ")Q([1-4])";
    // 年月正则表达式 (任意标点分隔符)
    public static final String YEAR_MONTH_ANY_SEPARATOR_PATTERN = YEAR_PATTERN + PUNCTUATION_SEPARATOR + "\\d{1,2}";
    // 年月日正则表达式 (任意标点分隔符)
    public static final String YEAR_MONTH_DAY_ANY_SEPARATOR_PATTERN = YEAR_PATTERN + PUNCTUATION_SEPARATOR + "\\d{1,2}" + PUNCTUATION_SEPARATOR + "\\d{1,2}";
    // 时间部分正则表达式 (不指定分隔符)
    public static final String TIME_PATTERN = "\\d{1,2}" + PUNCTUATION_SEPARATOR + "\\d{2}(?:" + PUNCTUATION_SEPARATOR + "\\d{2})?";
    // 日期时间正则表达式(不指定分隔符)
    public static final String DATE_TIME_PATTERN = YEAR_PATTERN + "(?:" + PUNCTUATION_SEPARATOR + ")?" + "\\d{1,2}" + "(?:" + PUNCTUATION_SEPARATOR + ")?" + "\\d{1,2}" + " " + TIME_PATTERN;
    // 中文时间指示词
    public static final String CHINESE_TIME_INDICATOR_PATTERN = "上午|下午|上|下";
    // 英语时间指示词
    public static final String ENGLISH_TIME_INDICATOR_PATTERN = "AM|PM|am|pm";
    // 法语时间指示词
    public static final String FRENCH_TIME_INDICATOR_PATTERN = "matin|soir|a\\.m\\.|p\\.m\\.";
    // 德语时间指示词
    public static final String GERMAN_TIME_INDICATOR_PATTERN = "vorm\\.|nachm\\.|AM|PM";
    // 阿拉伯语时间指示词
    public static final String ARABIC_TIME_INDICATOR_PATTERN = "ص|م";
    // 西班牙语时间指示词
    public static final String SPANISH_TIME_INDICATOR_PATTERN = "a\\. m\\.|p\\. m\\.";
    // 越南语时间指示词
    public static final String VIETNAMESE_TIME_INDICATOR_PATTERN = "SA|CH";
    // 泰语时间指示词
    public static final String THAI_TIME_INDICATOR_PATTERN = "น\\.|ก\\.";
    // 俄语时间指示词
    public static final String RUSSIAN_TIME_INDICATOR_PATTERN = "ДП|ПП";

    /**
     * 解析日期字符串
     * @param dateStr 日期字符串
     * @param zoneId 时区
     * @return 日期范围元组(开始日期, 结束日期)
     */
    @Override
    public Tuple<Date, Date> parse(String dateStr, ZoneId zoneId) {
        // 默认实现返回当前时间
        return Tuple.create(new Date(), new Date());
    }

    /**
     * 创建日期范围(精确到天)
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @param zoneId 时区
     * @return 日期范围元组
     */
    public Tuple<Date, Date> createDateRange(LocalDate startDate, LocalDate endDate, ZoneId zoneId) {
        // 设置开始时间为当天0点0分0秒
        LocalDateTime startDateTime = startDate.atStartOfDay();

        // 设置结束时间为下一天的0点0分0秒减去1纳秒
        LocalDateTime endDateTime = endDate.plusDays(1).atStartOfDay().minusNanos(1);

        // 转换为Date对象
        Date start = Date.from(startDateTime.atZone(zoneId).toInstant());
        // Example: start and end both 2023-03-15 give 2023-03-15T00:00 and
        // 2023-03-15T23:59:59.999999999 in zoneId. Date.from keeps only milliseconds, so the end
        // Date is 23:59:59.999. A longer span such as a quarter ends on its last day in the same
        // way.
        Date end = Date.from(endDateTime.atZone(zoneId).toInstant());

        return Tuple.create(start, end);
    }

    /**
     * 创建日期时间范围(精确到秒)
     * @param dateTime 日期时间
     * @param zoneId 时区
     * @return 日期时间范围元组(精确到秒)
     */
    public Tuple<Date, Date> createTimeRange(LocalDateTime dateTime, ZoneId zoneId) {
        // 设置开始时间为该秒的0纳秒(即0毫秒)
        LocalDateTime startDateTime = dateTime.withNano(0);

        // 设置结束时间为该秒的999毫秒999微秒999纳秒
        LocalDateTime endDateTime = dateTime.withNano(999_999_999);

        // 转换为Date对象
        Date start = Date.from(startDateTime.atZone(zoneId).toInstant());
        // Example: 2023-03-15T12:00:00.5 gives 12:00:00.000 to 12:00:00.999999999, which Date.from
        // truncates to 12:00:00.999. Any instant within that second therefore falls inside the
        // range.
        Date end = Date.from(endDateTime.atZone(zoneId).toInstant());

        return Tuple.create(start, end);
    }

    /**
     * 从日期字符串中提取分隔符
     * @param dateStr 日期字符串
     * @param startPos 开始位置
     * @param endPos 结束位置
     * @return 提取到的分隔符，如果未找到则返回null
     */
    public String extractSeparator(String dateStr, int startPos, int endPos) {
        // Scans the half-open range from startPos to endPos, clamped to the string length so a
        // short input returns null instead of throwing. It returns the first punctuation character
        // found. Example: with positions 4 to 7, 2023/01/01 yields "/" and 20230101 yields null.
        for (int i = startPos; i < Math.min(endPos, dateStr.length()); i++) {
            char c = dateStr.charAt(i);
            if (isPunctuation(c)) {
                return String.valueOf(c);
            }
        }
        return null; // 如果没有找到分隔符
    }

    /**
     * 判断字符是否为标点符号
     * @param c 字符
     * @return 如果是标点符号返回true，否则返回false
     */
    private boolean isPunctuation(char c) {
        // Decides by the Unicode general category that Character.getType reports, and also accepts
        // both quote marks explicitly.
        int type = Character.getType(c);
        return type == 23 || type == 20 || type == 21 || type == 22 ||
                type == 29 || type == 30 || type == 24 ||
                c == '\"' || c == '\''; // 额外包含双引号和单引号
    }

    /**
     * 将I18n格式转换为Java格式
     * @param i18nPattern I18n格式串
     * @return Java格式串
     */
    public String convertI18nPatternToJava(String i18nPattern) {
        // A null pattern passes straight through as null.
        if (i18nPattern == null) {
            return null;
        }

        // 处理年份(YY/YYYY)
        i18nPattern = i18nPattern.replace("YYYY", "yyyy");
        i18nPattern = i18nPattern.replace("YY", "yy");

        // 处理月份(M/MM/MMM/MMMM)
        i18nPattern = i18nPattern.replace("MMMM", "MMMM");
        // The month, hour, minute, second and a replacements map each token to itself, so those
        // letters reach DateTimeFormatter as written.
        i18nPattern = i18nPattern.replace("MMM", "MMM");
        i18nPattern = i18nPattern.replace("MM", "MM");
        i18nPattern = i18nPattern.replace("M", "M");

        // 处理日期(D/DD/DDD/DDDD)
        i18nPattern = i18nPattern.replace("DDDD", "EEEE"); // 星期(全称)
        // Longest runs are replaced first, so DDDD and DDD become weekday names before DD and D
        // are rewritten. In java.time uppercase D means day of year, which is why the remaining D
        // and DD become lowercase. Example: DDDD, YYYY-MM-DD becomes EEEE, yyyy-MM-dd.
        i18nPattern = i18nPattern.replace("DDD", "EEE");   // 星期(简称)
        i18nPattern = i18nPattern.replace("DD", "dd");     // 月中的日(01-31)
        i18nPattern = i18nPattern.replace("D", "d");       // 月中的日(1-31)

        // 处理小时(H/HH/h/hh)
        i18nPattern = i18nPattern.replace("HH", "HH");     // 24小时制(00-23)
        i18nPattern = i18nPattern.replace("H", "H");       // 24小时制(0-23)
        i18nPattern = i18nPattern.replace("hh", "hh");     // 12小时制(01-12)
        i18nPattern = i18nPattern.replace("h", "h");       // 12小时制(1-12)

        // 处理分钟(mm)
        i18nPattern = i18nPattern.replace("mm", "mm");     // 分钟(00-59)
        i18nPattern = i18nPattern.replace("m", "m");       // 分钟(0-59)

        // 处理秒(ss)
        i18nPattern = i18nPattern.replace("ss", "ss");     // 秒(00-59)
        i18nPattern = i18nPattern.replace("s", "s");       // 秒(0-59)

        // 处理AM/PM(a)
        i18nPattern = i18nPattern.replace("a", "a");       // AM/PM

        return i18nPattern;
    }

    /**
     * 从日期时间字符串中检测语言环境
     * @param dateTimeStr 日期时间字符串
     * @return 检测到的Locale，如果未检测到则返回默认Locale
     */
    public Locale detectLocaleFromDateTimeString(String dateTimeStr) {
        // Null or empty input yields the JVM default locale, as does a string with no known
        // indicator.
        if (dateTimeStr == null || dateTimeStr.isEmpty()) {
            return Locale.getDefault();
        }

        // 检查中文时间指示词
        if (Pattern.compile(CHINESE_TIME_INDICATOR_PATTERN).matcher(dateTimeStr).find()) {
            // Checks run in this order and use find, so an indicator anywhere in the string counts
            // and the first language that hits wins. A lone 上 or 下 already selects CHINA.
            return Locale.CHINA;
        }

        // 检查英文时间指示词
        if (Pattern.compile(ENGLISH_TIME_INDICATOR_PATTERN).matcher(dateTimeStr).find()) {
            // AM and PM are tested here first, so German input is detected only through vorm. or
            // nachm. Any string containing am or pm resolves to US.
            return Locale.US;
        }

        // 检查法文时间指示词
        if (Pattern.compile(FRENCH_TIME_INDICATOR_PATTERN).matcher(dateTimeStr).find()) {
            return Locale.FRENCH;
        }

        // 检查德文时间指示词
        if (Pattern.compile(GERMAN_TIME_INDICATOR_PATTERN).matcher(dateTimeStr).find()) {
            return Locale.GERMAN;
        }

        // 检查阿拉伯文时间指示词
        if (Pattern.compile(ARABIC_TIME_INDICATOR_PATTERN).matcher(dateTimeStr).find()) {
            return new Locale("ar");
        }

        // 检查西班牙文时间指示词
        if (Pattern.compile(SPANISH_TIME_INDICATOR_PATTERN).matcher(dateTimeStr).find()) {
            return new Locale("es");
        }

        // 检查越南语时间指示词
        if (Pattern.compile(VIETNAMESE_TIME_INDICATOR_PATTERN).matcher(dateTimeStr).find()) {
            return new Locale("vi", "VN");
        }

        // 检查泰语时间指示词
        if (Pattern.compile(THAI_TIME_INDICATOR_PATTERN).matcher(dateTimeStr).find()) {
            return new Locale("th", "TH");
        }

        // 检查俄语时间指示词
        if (Pattern.compile(RUSSIAN_TIME_INDICATOR_PATTERN).matcher(dateTimeStr).find()) {
            return new Locale("ru", "RU");
        }

        // 未检测到则返回默认Locale
        return Locale.getDefault();
    }

    /**
     * Builds the map GeneralDateParser reads: the timeFormat entry of the current user's format
     * settings, plus timeArea and dateFormat. It needs a RequestContext with a current user and
     * queries the integration service on every call.
     */
    public Map<String, String> getI18nDateTimeFormat() {
        IInteService inteService = new InteServiceImpl();
        long currUserId = RequestContext.get().getCurrUserId();
        Map<String, Object> userFormFormat = inteService.getUserFormat(currUserId);
        DynamicObject userTimeArea = inteService.getUserTimezone(currUserId);
        // Falls back to the system time zone when the user has none. If that is also null,
        // timeArea below stays null.
        if (userTimeArea == null) {
            //若获取不到，则取系统的
            userTimeArea = inteService.getSysTimezone();
        }
        String timeArea = userTimeArea == null ? null : userTimeArea.getString("number");
        Map<String, String> datetimeFormat = MapUtils.getMap(userFormFormat, "timeFormat");
        // timeArea is added only when the time format map already has entries.
        if (!datetimeFormat.isEmpty()) {
            datetimeFormat.put("timeArea", timeArea);// 补充当前时区
        }
        // The date format is stored only when non-empty, so readers must allow for a missing
        // dateFormat key.
        String dateFormatStr = (String) userFormFormat.get("dateFormat");
        if (HRStringUtils.isNotEmpty(dateFormatStr)) {
            datetimeFormat.put("dateFormat", dateFormatStr);//当前用户的日期格式
        }
        return datetimeFormat;
    }
}

package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.parser;

import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Date;

import kd.bos.dataentity.Tuple;

/**
 * 日期解析器接口
 */
public interface IDateRangeParser {

    /**
     * 解析日期字符串
     * @param dateStr 日期字符串
     * @param zoneId 时区
     * @return 日期范围元组(开始日期, 结束日期)
     * @throws DateTimeParseException 解析失败时抛出
     */
    Tuple<Date,Date> parse(String dateStr, ZoneId zoneId) throws DateTimeParseException;
}

/*
 * Builds yesterday's range in two steps: it takes one reference date from
 * WbDateTimeUtils.getYesterday, then widens it to the start and end of that day.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler;

import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.WbDateTimeUtils;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.DynamicDateHandler;

/**
 * 昨天动态日期处理器
 * 
 */

public class YesterdayDynamicDateHandler implements DynamicDateHandler {

    @Override
    public Tuple<Date, Date> calculateDateRange() {
        // 获取昨天的日期
        Date yesterday = WbDateTimeUtils.getYesterday();

        // 获取昨天的开始时间和结束时间
        Date start = WbDateTimeUtils.getStartOfDay(yesterday);
        // Both bounds come from the single yesterday value, so they are computed from the same
        // instant rather than from two separate clock reads.
        Date end = WbDateTimeUtils.getEndOfDay(yesterday);

        return new Tuple<>(start, end);
    }
}

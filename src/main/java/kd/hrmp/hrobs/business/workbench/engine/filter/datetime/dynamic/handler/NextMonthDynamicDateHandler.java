/*
 * Builds the next month's range in two steps: it takes one reference date from
 * WbDateTimeUtils.getNextMonth, then widens it to that month's start and end.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler;

import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.WbDateTimeUtils;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.DynamicDateHandler;

/**
 * 下月动态日期处理器
 * 
 */

public class NextMonthDynamicDateHandler implements DynamicDateHandler {

    @Override
    public Tuple<Date, Date> calculateDateRange() {
        // 获取下月的日期
        Date nextMonth = WbDateTimeUtils.getNextMonth();

        // 获取下月的开始时间和结束时间
        Date start = WbDateTimeUtils.getStartOfMonth(nextMonth);
        // Both bounds come from the single nextMonth value, so they are computed from the same
        // instant rather than from two separate clock reads.
        Date end = WbDateTimeUtils.getEndOfMonth(nextMonth);

        return new Tuple<>(start, end);
    }
}

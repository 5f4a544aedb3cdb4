/*
 * Builds the previous month's range in two steps: it takes one reference date from
 * WbDateTimeUtils.getLastMonth, then widens it to that month's start and end.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler;

import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.WbDateTimeUtils;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.DynamicDateHandler;

/**
 * 上月动态日期处理器
 * 
 */

public class LastMonthDynamicDateHandler implements DynamicDateHandler {

    @Override
    public Tuple<Date, Date> calculateDateRange() {
        // 获取上月的日期
        Date lastMonth = WbDateTimeUtils.getLastMonth();

        // 获取上月的开始时间和结束时间
        Date start = WbDateTimeUtils.getStartOfMonth(lastMonth);
        // Both bounds come from the single lastMonth value, so they are computed from the same
        // instant rather than from two separate clock reads.
        Date end = WbDateTimeUtils.getEndOfMonth(lastMonth);

        return new Tuple<>(start, end);
    }
}

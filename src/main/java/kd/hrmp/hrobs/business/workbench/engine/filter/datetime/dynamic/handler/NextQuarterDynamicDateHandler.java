/*
 * Builds the next quarter's range in two steps: it takes one reference date from
 * WbDateTimeUtils.getNextQuarter, then widens it to that quarter's start and end.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler;

import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.WbDateTimeUtils;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.DynamicDateHandler;

/**
 * 下季度动态日期处理器
 * 
 */

public class NextQuarterDynamicDateHandler implements DynamicDateHandler {

    @Override
    public Tuple<Date, Date> calculateDateRange() {
        // 获取下季度的日期
        Date nextQuarter = WbDateTimeUtils.getNextQuarter();

        // 获取下季度的开始时间和结束时间
        Date start = WbDateTimeUtils.getStartOfQuarter(nextQuarter);
        // Both bounds come from the single nextQuarter value, so they are computed from the same
        // instant rather than from two separate clock reads.
        Date end = WbDateTimeUtils.getEndOfQuarter(nextQuarter);

        return new Tuple<>(start, end);
    }
}

/*
 * Builds the previous quarter's range in two steps: it takes one reference date from
 * WbDateTimeUtils.getLastQuarter, then widens it to that quarter's start and end.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler;

import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.WbDateTimeUtils;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.DynamicDateHandler;

/**
 * 上季度动态日期处理器
 * 
 */

public class LastQuarterDynamicDateHandler implements DynamicDateHandler {

    @Override
    public Tuple<Date, Date> calculateDateRange() {
        // 获取上季度的日期
        Date lastQuarter = WbDateTimeUtils.getLastQuarter();

        // 获取上季度的开始时间和结束时间
        Date start = WbDateTimeUtils.getStartOfQuarter(lastQuarter);
        // Both bounds come from the single lastQuarter value, so they are computed from the same
        // instant rather than from two separate clock reads.
        Date end = WbDateTimeUtils.getEndOfQuarter(lastQuarter);

        return new Tuple<>(start, end);
    }
}

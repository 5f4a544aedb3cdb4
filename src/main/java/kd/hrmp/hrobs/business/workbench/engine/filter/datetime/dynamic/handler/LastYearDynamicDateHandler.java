/*
 * Builds last year's range in two steps: it takes one reference date from
 * WbDateTimeUtils.getLastYear, then widens it to that year's start and end.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler;

import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.WbDateTimeUtils;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.DynamicDateHandler;

/**
 * 去年动态日期处理器
 * 
 */

public class LastYearDynamicDateHandler implements DynamicDateHandler {

    @Override
    public Tuple<Date, Date> calculateDateRange() {
        // 获取去年的日期
        Date lastYear = WbDateTimeUtils.getLastYear();

        // 获取去年的开始时间和结束时间
        Date start = WbDateTimeUtils.getStartOfYear(lastYear);
        // Both bounds come from the single lastYear value, so they are computed from the same
        // instant rather than from two separate clock reads.
        Date end = WbDateTimeUtils.getEndOfYear(lastYear);

        return new Tuple<>(start, end);
    }
}

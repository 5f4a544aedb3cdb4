/*
 * Builds the current year's range from new Date(), the clock reading at call time, which
 * WbDateTimeUtils then widens to the year's start and end.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler;

import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.WbDateTimeUtils;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.DynamicDateHandler;

/**
 * 今年动态日期处理器
 * 
 */

public class ThisYearDynamicDateHandler implements DynamicDateHandler {

    @Override
    public Tuple<Date, Date> calculateDateRange() {
        // 获取当前日期
        Date today = new Date();

        // 获取今年的开始时间和结束时间
        Date start = WbDateTimeUtils.getStartOfYear(today);
        // Both bounds come from the one today value, so the start and end refer to the same
        // instant's year.
        Date end = WbDateTimeUtils.getEndOfYear(today);

        return new Tuple<>(start, end);
    }
}

/*
 * Builds the current month's range from new Date(), the clock reading at call time, which
 * WbDateTimeUtils then widens to the month's start and end.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler;

import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.WbDateTimeUtils;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.DynamicDateHandler;

/**
 * 本月动态日期处理器
 * 
 */

public class ThisMonthDynamicDateHandler implements DynamicDateHandler {

    @Override
    public Tuple<Date, Date> calculateDateRange() {
        // 获取当前日期
        Date today = new Date();

        // 获取本月的开始时间和结束时间
        Date start = WbDateTimeUtils.getStartOfMonth(today);
        // Reusing the one today value ties both bounds to the same instant, and this path pairs
        // start and end itself instead of using ThisMonthDateRange.
        Date end = WbDateTimeUtils.getEndOfMonth(today);

        return new Tuple<>(start, end);
    }

}

/*
 * Builds today's range from new Date(), the clock reading at call time, which WbDateTimeUtils then
 * widens to the start and end of that day.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler;

import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.WbDateTimeUtils;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.DynamicDateHandler;

/**
 * 今天动态日期处理器
 * 
 */

public class TodayDynamicDateHandler implements DynamicDateHandler {

    @Override
    public Tuple<Date, Date> calculateDateRange() {
        // 获取当前日期
        Date today = new Date();

        // 获取今天的开始时间和结束时间
        Date start = WbDateTimeUtils.getStartOfDay(today);
        // Using one today value for both bounds means they come from the same instant, even if the
        // call runs across midnight.
        Date end = WbDateTimeUtils.getEndOfDay(today);

        return new Tuple<>(start, end);
    }
}

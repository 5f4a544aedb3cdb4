/*
 * Serves the "quick_today" key by returning WbDateTimeUtils.getTodayRange unchanged, separately
 * from the start- and end-of-day pairing in TodayDynamicDateHandler.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler;

import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.WbDateTimeUtils;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.DynamicDateHandler;

/**
 * 今天快捷动态日期处理器
 * 
 */

public class TodayQuickDateHandler implements DynamicDateHandler {

    @Override
    public Tuple<Date, Date> calculateDateRange() {
        return WbDateTimeUtils.getTodayRange();
    }
}

/*
 * Serves the "quick_thisWeek" key by returning WbDateTimeUtils.getThisWeekDateRange unchanged; no
 * plain "thisWeek" key is registered alongside it.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler;

import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.WbDateTimeUtils;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.DynamicDateHandler;

/**
 * 本周快捷动态日期处理器
 * 
 */

public class ThisWeekQuickDateHandler implements DynamicDateHandler {

    @Override
    public Tuple<Date, Date> calculateDateRange() {
        return WbDateTimeUtils.getThisWeekDateRange();
    }


}

/*
 * Serves the "quick_thisMonth" key by returning WbDateTimeUtils.ThisMonthDateRange as is,
 * separately from ThisMonthDynamicDateHandler's own month-bound calculation.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler;

import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.WbDateTimeUtils;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.DynamicDateHandler;

/**
 * 本月快捷动态日期处理器
 * 
 */

public class ThisMonthQuickDateHandler implements DynamicDateHandler {

    @Override
    public Tuple<Date, Date> calculateDateRange() {
        return WbDateTimeUtils.ThisMonthDateRange();
    }
}

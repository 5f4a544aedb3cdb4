/*
 * Serves the "thisQuarter" key by returning WbDateTimeUtils.getThisQuarterDateRange as is, unlike
 * the last and next quarter handlers, which derive their bounds from a reference date.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler;

import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.WbDateTimeUtils;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.DynamicDateHandler;

/**
 * 本季度动态日期处理器
 * 
 */

public class ThisQuarterDynamicDateHandler implements DynamicDateHandler {

    @Override
    public Tuple<Date, Date> calculateDateRange() {
        // 获取本季度的日期范围（开始时间和结束时间）
        return WbDateTimeUtils.getThisQuarterDateRange();
    }
}

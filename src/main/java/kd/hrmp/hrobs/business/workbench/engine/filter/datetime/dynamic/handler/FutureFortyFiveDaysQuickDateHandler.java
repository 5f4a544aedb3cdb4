/*
 * Supplies the quick forty-five-day filter range by delegating entirely to WbDateTimeUtils, with
 * no state or arithmetic of its own.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.handler;

import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.WbDateTimeUtils;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic.DynamicDateHandler;

/**
 * 未来45天动态日期处理器
 * 
 */

public class FutureFortyFiveDaysQuickDateHandler implements DynamicDateHandler {

    @Override
    public Tuple<Date, Date> calculateDateRange() {
        // The 45L argument is the only difference between this handler and the 3, 7 and 30
        // variants.
        return WbDateTimeUtils.futureDateWithTimeZone(45L);
    }


}

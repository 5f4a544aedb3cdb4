/*
 * Contract for producing a start and end Date pair on demand, with no inputs.
 */
package kd.hrmp.hrobs.business.workbench.engine.filter.datetime.dynamic;

import java.util.Date;

import kd.bos.dataentity.Tuple;

public interface DynamicDateHandler {
    /**
     * 计算动态日期范围
     * @return Tuple<Date, Date> 开始时间和结束时间的元组
     */
    Tuple<Date, Date> calculateDateRange();
    
}

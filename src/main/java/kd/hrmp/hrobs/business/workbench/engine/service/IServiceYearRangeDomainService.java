/*
 * Declares lookups for the default service-year range record and a batch update of such records.
 */
package kd.hrmp.hrobs.business.workbench.engine.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 司龄段设置领域Service
 */

public interface IServiceYearRangeDomainService {

    DynamicObject queryDefaultRange();

    DynamicObject loadDataByIsDefault();

    Object[] update(DynamicObject[] dynamicObjects);
}

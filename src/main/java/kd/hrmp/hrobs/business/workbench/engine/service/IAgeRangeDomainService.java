/*
 * Declares lookups for the default age range record and a batch update of age range records.
 */
package kd.hrmp.hrobs.business.workbench.engine.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 年龄段设置领域Service
 */
public interface IAgeRangeDomainService {

    DynamicObject queryDefaultRange();

    DynamicObject loadDataByIsDefault();

    Object[] update(DynamicObject[] dynamicObjects);
}

// Stand-in for the host platform: base of HR domain services, querying the entity named by @EntityNumber.
package kd.hr.hbp.business.domain.base.service.abs;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.base.service.IBaseDomainService;
import kd.hr.hbp.business.domain.base.service.annotation.EntityNumber;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public abstract class AbstractBaseDomainService implements IBaseDomainService {

    private HRBaseServiceHelper helper() {
        EntityNumber entityNumber = getClass().getAnnotation(EntityNumber.class);
        if (entityNumber == null) {
            throw new IllegalStateException(getClass().getName() + " has no @EntityNumber");
        }
        return new HRBaseServiceHelper(entityNumber.value());
    }

    protected DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        return helper().queryOne(selectProperties, filters);
    }

    protected DynamicObject queryOne(String selectProperties, QFilter[] filters, String orderBy) {
        return helper().queryOne(selectProperties, filters, orderBy);
    }

    protected DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return helper().query(selectProperties, filters);
    }
}

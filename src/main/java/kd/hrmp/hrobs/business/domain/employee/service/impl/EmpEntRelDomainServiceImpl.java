/*
 * Queries the hrpi_empentrel entity, which the EntityNumber annotation binds to this service, and
 * returns an employee's record with only the fields the caller asks for.
 */
package kd.hrmp.hrobs.business.domain.employee.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.base.service.abs.AbstractBaseDomainService;
import kd.hr.hbp.business.domain.base.service.annotation.EntityNumber;
import kd.hrmp.hrobs.business.domain.employee.service.IEmpEntRelDomainService;

@EntityNumber("hrpi_empentrel")
public class EmpEntRelDomainServiceImpl extends AbstractBaseDomainService implements IEmpEntRelDomainService {

    @Override
    public DynamicObject queryEmpEntRel(Long employeeId, String propertie) {

        // propertie is the field list passed straight to queryOne, and rows not flagged
        // iscurrentdata are ignored.
        return queryOne(propertie, new QFilter[]{
                new QFilter("employee", "=", employeeId),
                new QFilter("iscurrentdata","=","1")
        });
    }

}

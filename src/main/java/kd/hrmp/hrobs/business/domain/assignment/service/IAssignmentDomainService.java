/*
 * Declares the assignment lookups for the portal: an employee's primary assignment, the employee
 * linked to a user, and a hired check. Callers get the one shared implementation through
 * getInstance.
 */
package kd.hrmp.hrobs.business.domain.assignment.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hrmp.hrobs.business.domain.assignment.service.impl.AssignmentDomainServiceImpl;

public interface IAssignmentDomainService {
    static IAssignmentDomainService getInstance() {
        return (IAssignmentDomainService) InstanceGenUtil.getSingletonInstance(AssignmentDomainServiceImpl.class);
    }

    DynamicObject getPrimaryAssignmentDy(Long employeeID);

    Long queryEmployeeIdByUserId(Long userId);

    Boolean checkEmployeeIsHired(Long employeeId);
}

/*
 * Declares the lookup of an employee's current entry relation record and exposes the shared
 * EmpEntRelDomainServiceImpl through getInstance. It also inherits the generic query methods of
 * IBaseDomainService.
 */
package kd.hrmp.hrobs.business.domain.employee.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.domain.base.service.IBaseDomainService;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hrmp.hrobs.business.domain.employee.service.impl.EmpEntRelDomainServiceImpl;

/**
 * 描述：人员基本服务
 */
public interface IEmpEntRelDomainService extends IBaseDomainService {

    static IEmpEntRelDomainService getInstance() {
        return (IEmpEntRelDomainService) InstanceGenUtil.getSingletonInstance(EmpEntRelDomainServiceImpl.class);
    }

    /**
     * 查询 人员经历记录
     *
     * @param employeeId   人员id
     * @param propertie    属性集合
     * @return empEntRel dy
     */
    DynamicObject queryEmpEntRel(Long employeeId,String propertie);

}

/*
 * Reads HR person data through HRBaseServiceHelper queries: an employee's primary assignment, the
 * employee linked to a user, and whether an employee has a hired record. Each method runs one
 * independent query, and the only shared state is the static assignment helper.
 */
package kd.hrmp.hrobs.business.domain.assignment.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hrmp.hrobs.business.domain.assignment.service.IAssignmentDomainService;
import kd.hrmp.hrobs.business.domain.utils.HrobsQFilterUtil;

public class AssignmentDomainServiceImpl implements IAssignmentDomainService {
    private static final HRBaseServiceHelper ASSIGNMENT_HELPER = new HRBaseServiceHelper("hrpi_assignment");

    @Override
    public DynamicObject getPrimaryAssignmentDy(Long employeeID) {
        // Only primary, non-deleted assignments with status 1 or 3 match. When several match,
        // ordering by id descending makes the highest id win.
        return ASSIGNMENT_HELPER.queryOriginalOne(
                "id,isprimary,employee",
                new QFilter[]{
                        new QFilter("isprimary", "=", "1"),
                        new QFilter("employee", "=", employeeID),
                        new QFilter("assignmentstatus", "in", HRCollUtil.newArrayList(new String[]{"1", "3"})),
                        HrobsQFilterUtil.buildNotDeletedQFilter()
                }, "id desc");
    }

    @Override
    public Long queryEmployeeIdByUserId(Long userId) {
        HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hrpi_personuserrel");
        // Only enabled user links count. When a user has several, ordering by createtime
        // descending picks the most recently created one.
        DynamicObject personuserrel = SERVICE_HELPER.queryOne(
                "employee,user,createtime",
                new QFilter[]{new QFilter("user","=",userId), new QFilter("enable", "=", "1")},
                "createtime desc");

        // A user with no enabled link yields 0 rather than null, so callers must test for 0.
        return personuserrel == null ? 0L : personuserrel.getLong("employee_id");
    }

    /**
     * 判断人员是否在职
     * @param employeeId
     * @return
     */
    @Override
    public Boolean checkEmployeeIsHired(Long employeeId){
        QFilter empEntrelFilter = new QFilter("employee", "=", employeeId);
                empEntrelFilter.and(new QFilter("ishired", "=", "1"));
        HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hrpi_empentrel");
        DynamicObject empEntrelDy = SERVICE_HELPER.queryOne("employee",new QFilter[]{empEntrelFilter});
        // One matching hired record is enough. The result is never null: FALSE only when no record
        // is found, TRUE otherwise.
        if(empEntrelDy == null){
            return Boolean.FALSE;
        }else {
            return Boolean.TRUE;
        }
    }
}

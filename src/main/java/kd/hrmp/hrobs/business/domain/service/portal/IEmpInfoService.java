/*
 * Contract for the current user's employee data in the self-service portal. getInstance resolves
 * the implementation through ServiceFactory by this interface's simple name.
 */
package kd.hrmp.hrobs.business.domain.service.portal;

import java.util.Map;

import kd.hrmp.hrobs.business.domain.service.ServiceFactory;

public interface IEmpInfoService {
    static IEmpInfoService getInstance() {
        return ServiceFactory.getService(IEmpInfoService.class);
    }

    /**
     * 获取当前用户主任职的人员卡片信息
     */
    Map<String, Object> getPersonInfo();

    /**
     * 校验当前用户能否使用HR自助服务（非HR人员、离职）
     */
    Map<String, Object> empValidate();

    /**
     * 获取当前用户的员工id和主任职id
     */
    Map<String, Long> getPersonModelId();
}

/*
 * Serves the current user's employee data for the HR self-service portal. Every method starts from
 * the employee id that IAssignmentDomainService finds for the request's user, where 0 means no
 * employee. getPersonInfo builds a profile card from the primary assignment through a remote hrpi
 * call. empValidate reports whether the user passes the non-HR and resignation checks, with a
 * localized reason when not. getPersonModelId returns the employee id and the primary assignment
 * id.
 */
package kd.hrmp.hrobs.business.domain.service.portal.impl;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hrmp.hrobs.business.domain.assignment.service.IAssignmentDomainService;
import kd.hrmp.hrobs.business.domain.service.portal.IEmpInfoService;

public class EmpInfoServiceImpl implements IEmpInfoService {

    private static final Log LOGGER = LogFactory.getLog(EmpInfoServiceImpl.class);

    private static final String EMPLOYEE = "employee";

    private static final String IHSPM_SERVICE = "IHSPMService";
    private static final String GET_PRIMARY_ERMANF_FILE = "getPrimaryErmanfFile";

    private static final String IHRPI_EMPLOYEE_SERVICE = "IHRPIEmployeeService";
    private static final String CHECK_EMPLOYEE_STATUS = "checkEmployeeStatus";

    private static final String GET_PERSON_MODEL_ID = "getPersonModelId";

    private static final String DATA = "data";

    private static final String HRPI = "hrpi";

    private static final String GET_CARD_FIELDS = "getCardFields";


    /**
     * 获取当前用户主任职的人员卡片信息
     *
     * @return 人员信息，无员工或主任职时返回null
     */
    @Override
    public Map<String, Object> getPersonInfo() {
        Long employeeId = IAssignmentDomainService.getInstance()
                .queryEmployeeIdByUserId(RequestContext.getOrCreate().getCurrUserId());
        // A 0 employee id ends early with null, before any assignment lookup.
        if (employeeId == 0) {
            LOGGER.info("EmpInfoService,employeeId is null");
            return null;
        }
        DynamicObject primaryAssignmentDy = IAssignmentDomainService.getInstance().getPrimaryAssignmentDy(employeeId);
        // The timer starts after the assignment lookup, so the logged time covers only the remote
        // card-field query.
        Long startTime = System.currentTimeMillis();
        if (primaryAssignmentDy == null) {
            LOGGER.info("EmpInfoService,primaryAssignmentDy is null");
            return null;
        }
        // 主任职经历id
        Long assignmentId = primaryAssignmentDy.getLong("id");
        // Asks hrpi's IHRPIAssignmentService.queryCardFields about a one-element id list. The
        // result is keyed by assignment id, so only the entry for assignmentId is used.
        Map<Long, Map<String, Object>> cardFieldsMap  = (Map<Long, Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
                HRPI,
                "IHRPIAssignmentService",
                "queryCardFields",
                new Object[]{Collections.singletonList(assignmentId)});
        Long endTime = System.currentTimeMillis();
        LOGGER.info("getCardFields_hrpi total time : {}", endTime - startTime);
        // An empty result, or one without this assignment's key, gives null rather than a partial
        // card.
        if (cardFieldsMap.size() < 1 || cardFieldsMap.get(assignmentId) == null) {
            LOGGER.info("EmpInfoService,cardFieldsMap is null");
            return null;
        }
        Map<String, Object> cardFields = cardFieldsMap.get(assignmentId);
        Map<String, Object> personInfoMap = new HashMap<>(16);
        // startdate must be a Date or absent, since it is cast before being copied.
        Date startDate = (Date) cardFields.get("startdate");
        // Only these eight fields are copied, under the same keys as the remote map.
        personInfoMap.put("name", cardFields.get("name"));
        personInfoMap.put("headsculpture", cardFields.get("headsculpture"));
        personInfoMap.put("startdate", startDate);
        personInfoMap.put("company", cardFields.get("company"));
        personInfoMap.put("adminorg", cardFields.get("adminorg"));
        personInfoMap.put("position", cardFields.get("position"));
        personInfoMap.put("job", cardFields.get("job"));
        personInfoMap.put("employee_id", cardFields.get("employee_id"));
        return personInfoMap;
    }

    @Override
    public Map<String, Object> empValidate() {
        Long employeeId = IAssignmentDomainService.getInstance()
                .queryEmployeeIdByUserId(RequestContext.getOrCreate().getCurrUserId());
        Map<String, Object> map = new HashMap<>(16);
        // The map starts valid, and a failed check sets "boolean" to FALSE and adds a localized
        // errMsg. For example, a user with no employee gets FALSE plus the non-HR message, and the
        // hire check is skipped.
        map.put("boolean", Boolean.TRUE);
        // 判断非hr人员
        if (employeeId == 0) {
            LOGGER.info("empInfoValidate======employeeId:{}", employeeId);
            String errMsg = ResManager.loadKDString("当前用户为“非HR人员”，无法正常使用HR自助服务。", "EmpInfoServiceImpl_0", "hrmp-hrobs-business", new Object[0]);
            map.put("boolean", Boolean.FALSE);
            map.put("errMsg", errMsg);
            return map;
        }
        // 判断是否离职
        Boolean isEmployee = IAssignmentDomainService.getInstance().checkEmployeeIsHired(employeeId);
        // Reached only for a mapped employee. A not-hired result keeps the same map shape, with
        // the resignation message.
        if (!isEmployee) {
            // 离职状态
            String errMsg = ResManager.loadKDString("当前用户已离职，无法正常使用HR自助服务。", "EmpInfoServiceImpl_1", "hrmp-hrobs-business", new Object[0]);
            map.put("boolean", Boolean.FALSE);
            map.put("errMsg", errMsg);
        }

        return map;
    }

    @Override
    public Map<String, Long> getPersonModelId() {
        // 获取人员的 员工Id 和 主任职id
        Long employeeId = IAssignmentDomainService.getInstance()
                .queryEmployeeIdByUserId(RequestContext.getOrCreate().getCurrUserId());
        // Unlike getPersonInfo, there is no early return on a 0 employee id, so the assignment
        // lookup runs with it as well.
        DynamicObject primaryAssignmentDy = IAssignmentDomainService.getInstance().getPrimaryAssignmentDy(employeeId);
        // A missing primary assignment is reported as 0; for example, an employee without one
        // yields employeeId with assignmentId 0.
        Long assignmentId = (primaryAssignmentDy == null) ? 0 : primaryAssignmentDy.getLong("id");
        Map<String, Long> personModelIdMap = new HashMap<>(16);
        personModelIdMap.put("employeeId", employeeId);
        personModelIdMap.put("assignmentId", assignmentId);
        LOGGER.info(MessageFormat.format("EmpInfoService====getPersonId,personModelIdMap = {0}", personModelIdMap));
        return personModelIdMap;

    }
}

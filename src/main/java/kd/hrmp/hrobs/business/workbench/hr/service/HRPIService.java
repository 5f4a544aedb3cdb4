/*
 * Gives the workbench employee and person data from the "hrpi" application in two ways. One is
 * remote calls through HRMServiceHelper.invokeHRMPService to the person, employee, assignment and
 * supervisor-relation services. The other is direct reads of hrpi entities through
 * HRBaseServiceHelper. Instance methods are reached through getInstance, which hands out one
 * shared instance, while a few methods are static. Several lookups start from the user in
 * RequestContext, turn it into an employee id, then filter an entity by that id together with
 * iscurrentdata or iscurrentversion so only the current record is read.
 */
package kd.hrmp.hrobs.business.workbench.hr.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hrmp.hrobs.common.utils.ObjectUtils;

import org.apache.commons.collections.MapUtils;

/**
 * @Description 调用人员信息对外接口服务
 */
public class HRPIService {
    private static final Log LOG = LogFactory.getLog(HRPIService.class);

    /**
     * Method names sent to IHRPIPersonService, kept as constants so each string is written in one
     * place.
     */
    private static final String FUNCTION_QUERYPERSONINFOBYUSERIDS = "queryPersonInfoByUserIds";
    private static final String FUNCTION_GETUSERIDBYPERSONINFO = "getUserIdByPersonInfo";
    private static final String FUNCTION_LISTPERSONINFOS = "listPersonInfos";

    /**
     * The holder class is initialised on the first getInstance call, so INSTANCE is created lazily
     * and once, with JVM class initialisation guarding concurrent first calls.
     */
    private static class InstanceHolder{
        private static final HRPIService INSTANCE = new HRPIService();

    }
    public static HRPIService getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * 根据当前登录人获取人员模型ID
     * @param userId 当前登录人用户ID
     * @return Ret（调用结果码）：0表示调用结果成功，其他都是失败 data（业务数据）：人员模型ID
     */
    public Map<String, Object> getPersonModelIdByUserId(long userId){
        Map<String, Object> result;
        // The reply map is unwrapped to its "data" entry only; a null reply yields null.
        result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIPersonService", "getPersonModelIdByUserId", new Object[]{ userId });
        return result == null ? null : (Map<String, Object>) result.get("data");
    }

    /**
     * 根据用户ID集合查询员工信息
     *
     * @param userIds 用户ID集合
     * @return 接口返回的业务数据
     */
    public Map<Long,Object> queryEmployeeByUserIds(List<Long> userIds,String selectFields,String single){
        // The three arguments are forwarded as given, and the response data is cast to a map keyed
        // by Long.
        HrApiResponse result =  (HrApiResponse)HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIEmployeeService", "queryEmployeeByUserIds", new Object[]{ userIds,selectFields,single });
        return result == null ? null : (Map<Long,Object>) result.getData();
    }


    /**
     * 获取当前人对应的人员ID
     *
     */
    public Long getCurrentEmployeeId(){
        Long employeeId;
        // Asks only for the "employee" field with single set to "1" for the current user, then
        // reads the "employee" entry of the returned data map.
        long currUserId = RequestContext.get().getCurrUserId();
        HrApiResponse result =  (HrApiResponse)HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIEmployeeService", "queryEmployeeByUserIds", new Object[]{ Lists.newArrayList(currUserId),"employee","1" });
        Map<String,Object> employeeMap = result == null ? null : (Map<String,Object>) result.getData();
        // With no reply or empty data the result is 0, not null, so callers test for 0;
        // getEmpentrel treats 0 the same way.
        if (employeeMap == null || employeeMap.size()==0) {
            employeeId = 0l;
        }else{
            Object employee = employeeMap.get("employee");
            employeeId = (Long)employee;
        }
        return employeeId;
    }


    /**
     * 获取员工
     *
     * @return hrpi_employee
     */
    public DynamicObject getEmployee(long empId) {
        HRBaseServiceHelper hrpiPernontsprop = new HRBaseServiceHelper("hrpi_employee");
        // iscurrentversion "1" limits the load to the current version row of this employee id.
        QFilter qFilter = new QFilter("id", "=", empId);
        qFilter.and("iscurrentversion", "=", "1");
        return hrpiPernontsprop.loadDynamicObject(qFilter);
    }


    /**
     * 获取现任职信息
     *
     * @return hrpi_empentrel
     */
    public DynamicObject getEmpentrel(Long employeeId) {
        // Returns null for id 0 without querying, which pairs with the 0 that getCurrentEmployeeId
        // gives when no employee is found.
        if (employeeId==0){
            return null;
        }
        HRBaseServiceHelper hrpiEmpentrel = new HRBaseServiceHelper("hrpi_empentrel");
        QFilter qFilter = new QFilter("employee", "=", employeeId);
        qFilter.and(new QFilter("iscurrentdata", "=", "1"));
        return hrpiEmpentrel.loadDynamicObject(new QFilter[]{qFilter});
    }


    /**
     * 该方法用于查询员工的信息集（任职信息集，任职经历信息）
     *
     * @param employeeIds
     * @param qFilter
     * @param attachEntityName
     * @return
     */
    public List<Map<String, Object>> listBatchEmployeeAttachs(List<Long> employeeIds, QFilter qFilter, String attachEntityName) {
         // The filter object is sent across as it is; getCurrentAttachInfoByEmployeeIds shows the
         // filter this call usually receives.
         return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIEmployeeService", "listBatchEmployeeAttachs", new Object[]{ employeeIds, qFilter,attachEntityName });
    }

    /**
     * 根据员工获取当前有效任职信息
     *
     * @param employeeIds      人员id
     * @param qFilter          附加条件
     * @param attachEntityName rpc实体名称
     * @return Map<人员id, Map < 字段id, 值>>
     */
    public Map<Long, Map<String, Object>> getCurrentAttachInfoByEmployeeIds(List<Long> employeeIds, QFilter qFilter, String attachEntityName) {
        // 附加业务状态为有效和现任职的条件
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        // The caller's filter is ANDed onto the fixed current-version and businessstatus "1"
        // conditions, so it can narrow the result but never widen it.
        currentFilter.and(new QFilter("businessstatus", "=", "1"));
        if (qFilter != null) {
            currentFilter.and(qFilter);
        }
        List<Map<String, Object>> rpcData = listBatchEmployeeAttachs(employeeIds, currentFilter, attachEntityName);
        if (CollectionUtils.isEmpty(rpcData)) {
            return Collections.emptyMap();
        }
        // Keyed by each row's "employee" value. When two rows share an employee the merge keeps
        // the later one, so rows A then B for employee 100 give {100: B}. A row without an
        // employee entry lands under key 0, since getLongValue defaults to 0.
        return rpcData.stream().collect(Collectors.toMap(empAttachInfoMap -> MapUtils.getLongValue(empAttachInfoMap, "employee"), empAttachInfoMap -> empAttachInfoMap, (oldValue, newValue) -> newValue));
    }


    /**
     * 获取员工的任职
     *
     * @param employeeId 员工id
     * @return 员工的任职
     */
    public DynamicObject getEmpjobrelByEmployeeId(Long employeeId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_empjobrel");
        // Both array filters must hold: the given employee and iscurrentdata "1".
        return serviceHelper.loadDynamicObject(new QFilter[]{new QFilter("employee", "=", employeeId), new QFilter("iscurrentdata", "=", "1")});
    }


    /**
     * 获取员工的干部信息
     *
     * @return hrpi_empcadre
     */
    public DynamicObject getEmpcadreByEmployeeId(Long employeeId) {
        HRBaseServiceHelper cadreInfoDy = new HRBaseServiceHelper("hrpi_empcadre");
        QFilter qFilter = new QFilter("employee", "=", employeeId);
        qFilter.and(new QFilter("iscurrentdata", "=", "1"));
        return cadreInfoDy.loadDynamicObject(new QFilter[]{qFilter});
    }

    /**
     * 获取员工的主任职
     *
     * @return hrpi_empposorgrel
     */
    public DynamicObject getEmpposorgrelByEmployeeId(Long employeeId, String properties) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
        QFilter idFilter = new QFilter("employee", "=", employeeId);
        // isprimary and iscurrentdata are chained into one filter, and the employee filter is
        // ANDed with it as a second array element, so only the current primary record is read.
        QFilter qFilter = new QFilter("isprimary", "=", "1");
        qFilter.and("iscurrentdata", "=", "1");
        DynamicObject empposorgrel;
        // Empty properties load the full object; otherwise loadOne reads only the comma-separated
        // properties given.
        if (ObjectUtils.isEmpty(properties)) {
            empposorgrel = serviceHelper.loadDynamicObject(new QFilter[]{idFilter, qFilter});
        } else {
            empposorgrel = serviceHelper.loadOne(properties, new QFilter[]{idFilter, qFilter});
        }
        return empposorgrel;

    }

    /**
     * 根据用户ID集合获取人员模型ID集合
     * @param userIds
     * @return
     */
    public Map<String, Object> queryPersonInfoByUserIds(List<Long> userIds) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", FUNCTION_QUERYPERSONINFOBYUSERIDS, new Object[]{userIds});
    }

    /**
     * 根据人员id获取用户id
     * @param personId
     * @return
     */
    public Map<String, Object> queryUserInfoByPersonId(List<Long> personId) {
        // The remote method takes a map with the ids under the "person" key, not the bare list.
        Map<String, List<Long>> idMaps = new HashMap<>(16);
        idMaps.put("person",personId);
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", FUNCTION_GETUSERIDBYPERSONINFO, new Object[]{idMaps});
    }

    /**
     * 根据人员id获取人员信息
     * @param personIds
     * @return
     */
    public List<Map<String, Object>> listPersonInfos(List<Long> personIds) {
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", FUNCTION_LISTPERSONINFOS, new Object[]{personIds});
    }
    
    public DynamicObject[] getPerContactInfo(List<Long> personIds, String selectProps){
        HRBaseServiceHelper percontactServiceHelper = new HRBaseServiceHelper("hrpi_percontact");
        // Matches the "employee" field against the ids passed in personIds.
        QFilter empQFilter = new QFilter("employee", "in", personIds);
        return percontactServiceHelper.queryOriginalArray(selectProps, new QFilter[]{empQFilter});
    }


    /**
     * 调用人员信息对外接口，查询人员信息模型
     *
     * @return 人员模型ID
     */
    public Map<String, Object> getPersonModelId(){
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIPersonService", "getPersonModelId", new Object[]{ });
    }

    /**
     * 人员用户关系表获取当前人员
     * @return 人员
     */
    public DynamicObject getEmpByCurrUserId(){
        long currUserId = RequestContext.get().getCurrUserId();
        HRBaseServiceHelper personUserRelServiceHelper = new HRBaseServiceHelper("hrpi_personuserrel");
        // Uses "in" with one user id. The enable "1" filter and the "createtime desc" order mean
        // the most recently created enabled relation is returned when there are several.
        QFilter userQFilter = new QFilter("user", "in", currUserId);
        QFilter enableQFilter = new QFilter("enable", "=", "1");
        return personUserRelServiceHelper.loadOne("user,employee,createtime", new QFilter[]{userQFilter, enableQFilter}, "createtime desc");
    }


    /**
     * 根据当前登录用户获取所属人员的任职关系信息
     * @return
     */
    public static DynamicObject getLoginUserAssignment(){
        DynamicObject assignmentDy = null;
        HrApiResponse apiResponse;
        // 1.登录用户
        long currUserId = RequestContext.get().getCurrUserId();
        // Wrapped in a one-element list because queryEmployeeByUserIds takes a list; selectFields
        // is null and single is "1".
        List<Long> userIds = new ArrayList<>(1);
        userIds.add(currUserId);
        //  2.获取当前登录人员信息
        apiResponse = (HrApiResponse)HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIEmployeeService", "queryEmployeeByUserIds", new Object[]{ userIds,null,"1" });
        LOG.info("getLoginUserAssignment{}",apiResponse);

        // A missing reply or a reply that reports failure ends here with null.
        if (apiResponse == null || !apiResponse.isSuccess()){
            LOG.warn("getPersonModelId is null");
            return null;
        }
        //  人员id
        Map<String, Object> resultPerson = (Map<String, Object>) apiResponse.getData();
        LOG.info("resultPerson{}",resultPerson);
        // An employee id of 0 counts as no employee, whether the entry is missing or getLongValue
        // fell back to its default.
        if (resultPerson == null || resultPerson.isEmpty() || MapUtils.getLongValue(resultPerson, "employee")==0L) {
            LOG.warn("resultPerson is null :{}",resultPerson);
            return null;
        }
        long employeeId = MapUtils.getLongValue(resultPerson, "employee");
        // 查询员工任职信息
        // 人员id过滤条件
        QFilter employeeQFilter = new QFilter("employee","=",employeeId);
        HRBaseServiceHelper assignmentHelper = new HRBaseServiceHelper("hrpi_assignment");
        // Loads all assignments of the employee with only the isprimary and employee fields and no
        // current-data filter.
        DynamicObject[] assignmentDys = assignmentHelper.load("isprimary,employee", new QFilter[]{employeeQFilter});

        if (assignmentDys == null || assignmentDys.length == 0){
            LOG.warn("ASSIGNMENT_HELPER.query is null,employeeId:{}",employeeId);
            return null;
        }
        // A single assignment is returned as it is. With several, the first one flagged isprimary
        // wins, and if none is flagged the first loaded is used. For example, three assignments
        // where only the second is primary return the second.
        if(assignmentDys.length==1) {
            assignmentDy = assignmentDys[0];
        } else {
            // 任职信息
            List<DynamicObject> assignmentList = Arrays.stream(assignmentDys).
                    filter(dynamicObject -> (Boolean) dynamicObject.get("isprimary")).
                    collect(Collectors.toList());
            if (!assignmentList.isEmpty()){
                assignmentDy = assignmentList.get(0);
            }else {
                assignmentDy = assignmentDys[0];
            }
        }
        return assignmentDy;
    }

    /**
     * 查询人员信息卡片字段信息
     * @param assignmentId 任职id
     * @return 卡片信息
     */
    public static Map<Long, Map<String, Object>> queryCardFields(Long assignmentId) {
        // The single id is sent as a one-element list because the remote method takes a list, and
        // the reply is cast to a map of id to field map.
        return (Map<Long, Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIAssignmentService", "queryCardFields", new Object[]{ Collections.singletonList(assignmentId)});
    }

    /**
     * 根据机构查询主责
     * @param orgIdList 机构id列表
     * @param queryDate 查询日期
     * @return 主责map(orgId, 回参列表)
     */
    @SuppressWarnings("unchecked")
    public static Map<Long, List<Map<String, Object>>> queryChargePersonByOrgId(List<Long> orgIdList, Date queryDate) {
        // Arguments are forwarded as given, and the reply is cast to a map from org id to its list
        // of charge-person records.
        return (Map<Long, List<Map<String, Object>>>) HRMServiceHelper.invokeHRMPService(
            "hrpi",
            "IHRPIEmpSupRelService",
            "queryChargePersonByOrgId",
            new Object[]{ orgIdList, queryDate });
    }
}

/*
 * Stores workbench solution-matching rules as policies in the collaboration platform's rule
 * engine, and asks that engine which solutions apply to a user. Saving looks a policy up by
 * number, then either creates it with one rule or modifies it while adding or updating that rule.
 * Deleting disables the policies behind the given config objects and marks their rules deleted,
 * using the names hrom_policy_ plus id and hrom_rule_ plus id. Matching turns a user into an
 * employee, loads the employee's entry, position, job and cadre records and active HR roles into
 * an input map, and sends it with the chosen policy ids and the HR org root number. It then
 * collects solution ids from each rule's wbPageSolution result. Every remote step uses a fresh
 * ExternalApplicationService, and the class keeps no state between calls apart from LOG.
 */
package kd.hrmp.hrobs.business.workbench.hr.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.model.ruleengine.SceneResult;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.workbench.engine.constants.WorkbenchRuleConstants;
import kd.hrmp.hrobs.common.utils.ObjectUtils;

import org.apache.commons.collections.MapUtils;

/**
 * <p>
 * HR端方案匹配规则设计
 */
public class HRMatchSolutionRuleService {

    private static final Log LOG = LogFactory.getLog(HRMatchSolutionRuleService.class);

    /**
     * Entry point that creates or updates a policy. The policy number in saveRuleParams decides
     * which path runs. The builders below read the other keys: createOrgId, policyName,
     * ruleNumber, ruleName, ruleConditionValue, ruleResultValue, isRuleEnable and optional
     * description.
     */
    public Map<String, Object> saveMatchRuleToRuleEngine(Map<String, Object> saveRuleParams) {

        ExternalApplicationService externalService = new ExternalApplicationService();
        String policyNumber = MapUtils.getString(saveRuleParams, "policyNumber");

        // 查询出协作平台的策略。
        DynamicObject coopPolicy = externalService.queryPortraitPolicy(policyNumber);

        // An empty lookup means no policy with this number exists yet, so one addPolicy request
        // creates the policy, its business-unit entry and its rule together.
        if (HRObjectUtils.isEmpty(coopPolicy)) {
            return this.addNewPolicy(saveRuleParams);
        }

        // The existing id is passed down so the request targets that policy instead of creating a
        // second one with the same number.
        long policyId = coopPolicy.getLong("id");
        return this.modifyPolicy(policyId, saveRuleParams);
    }

    private Map<String, Object> addNewPolicy(Map<String, Object> saveRuleParams) {

        ExternalApplicationService externalService = new ExternalApplicationService();
        // 1.构建策略参数
        Map<String, Object> policyParams = this.buildAddNewPolicyParams(saveRuleParams);

        // 2.构建规则参数
        List<Map<String, Object>> ruleParamList = this.buildAddNewRuleParams(saveRuleParams);

        // The rule list is attached under entryrulelist because the platform takes the policy and
        // its rules in one map.
        policyParams.put("entryrulelist", ruleParamList);

        // 3.添加策略到协作平台
        return externalService.addPolicy(policyParams);
    }

    /**
     * Updates an existing policy in one modifyPolicy request. The policy part may also carry a
     * changed business unit, and the rule part is either a new rule or an update of the matching
     * one.
     */
    private Map<String, Object> modifyPolicy(long policyId, Map<String, Object> saveRuleParams) {

        ExternalApplicationService externalService = new ExternalApplicationService();

        // 1.构建策略参数
        Map<String, Object> policyParams = this.buildModifyPolicyParams(policyId, saveRuleParams);

        // 2.查询协作平台策略。
        String policyNumber = MapUtils.getString(saveRuleParams, "policyNumber");
        String ruleNumber = MapUtils.getString(saveRuleParams, "ruleNumber");
        DynamicObject policyRule = this.queryCoopPolicyRule(policyNumber, ruleNumber);

        List<Map<String, Object>> ruleParamList;
        // The policy can exist without a rule of this number. In that case the rule goes in with
        // NEW status inside the modify request. Otherwise it goes in with the found rule id and
        // MODIFY status.
        if (HRObjectUtils.isEmpty(policyRule)) {
            ruleParamList = this.buildAddNewRuleParams(saveRuleParams);
        } else {
            // The id is read through the entryrulelist path of the joined policy-rule row that
            // queryCoopPolicyRule returns.
            long ruleId = policyRule.getLong("entryrulelist.id");
            ruleParamList = this.buildModifyRuleParams(ruleId, saveRuleParams);
        }
        policyParams.put("entryrulelist", ruleParamList);

        return externalService.modifyPolicy(policyParams);

    }

    /**
     * Looks up one policy number together with one rule number. If several rows come back, only
     * the first is used; null means nothing was found.
     */
    public DynamicObject queryCoopPolicyRule(String policyNumber, String ruleNumber) {

        ExternalApplicationService externalService = new ExternalApplicationService();
        DynamicObjectCollection coopPolicyRules =
            externalService.queryPolicyRule(Collections.singletonList(policyNumber), Collections.singletonList(ruleNumber));

        if (CollectionUtils.isEmpty(coopPolicyRules)) {
            return null;
        }
        return coopPolicyRules.get(0);
    }

    /**
     * Deleting a match config does not remove the platform policies. Each policy is sent back with
     * enable set to "0" and its rule entry marked DELETE, all in one batch modify call.
     */
    public Map<String, Object> deleteMatchConfigRule(DynamicObject[] dataEntities) {

        ExternalApplicationService externalService = new ExternalApplicationService();
        // A null or empty array returns an empty map without any remote call.
        if (HRArrayUtils.isEmpty(dataEntities)) {
            return Maps.newHashMap();
        }

        // 1. 通过配置对象获取协作平台的策略及规则配置。
        DynamicObjectCollection coopPolicyRules = this.listMatchRulePolicyRulesByListEntity(dataEntities);
        // 2. 构建协作平台策略删除参数
        List<Map<String, Object>> deleteConfigPolicyMapList = this.buildDeleteConfigPolicyParams(coopPolicyRules);
        // 3. 策略禁用操作
        deleteConfigPolicyMapList.forEach(map -> map.put("enable", "0"));

        return externalService.batchModifyPolicy(deleteConfigPolicyMapList);
    }

    /**
     * Builds platform numbers from each config's id: id 123 gives policy hrom_policy_123 and rule
     * hrom_rule_123.
     */
    public DynamicObjectCollection listMatchRulePolicyRulesByListEntity(DynamicObject[] dataEntities) {

        ExternalApplicationService externalService = new ExternalApplicationService();
        // Policy numbers go through a Set, so duplicate entities query a policy only once. Rule
        // numbers keep one entry per entity, duplicates included.
        Set<String> policyNumberSet = Arrays.stream(dataEntities).map(dataEntity -> ("hrom_policy_" + dataEntity.getString("id"))).collect(
            Collectors.toSet());
        List<String> ruleNumbers =
            Arrays.stream(dataEntities).map(dataEntity -> "hrom_rule_" + dataEntity.getString("id")).collect(Collectors.toList());
        List<String> policyNumbers = new ArrayList<>(policyNumberSet);

        return externalService.queryPolicyRule(policyNumbers, ruleNumbers);
    }

    /**
     * 获取匹配的工作台方案id
     * 
     * @param customRulesIds 自定义的规则ids
     * @return 匹配到的方案列表
     * @deprecated 请改成带自定义参数的接口
     */
    @Deprecated
    public List<Long> getMatchResult(List<Long> customRulesIds) {
        // Delegates with null extra params. That also selects the rule engine call that does not
        // throw.
        return getMatchResult(customRulesIds, null);
    }

    /**
     * 获取匹配的工作台方案id
     *
     * @param customRulesIds 自定义的规则ids
     * @param extRuleEngineParams 自定义参数,key需与规则引擎建模的配置项一致
     * @return 匹配到的方案列表
     */
    public List<Long> getMatchResult(List<Long> customRulesIds, Map<String, Object> extRuleEngineParams) {

        // The subject is the request's current user. The steps match the userId overload, except
        // that roles come from getHrUserRole for the context user.
        long userId = RequestContext.getOrCreate().getCurrUserId();
        LOG.info("getMatchResult.CurrUserId:{}", userId);
        HRPIService hrpiService = new HRPIService();
        Map<Long, Object> personModelIdInfoMaps = hrpiService.queryEmployeeByUserIds(Collections.singletonList(userId), null, null);
        // If no person is found for the user, the result is null rather than an empty list, so
        // callers can tell "no person" apart from "no match".
        if (ObjectUtils.isEmpty(personModelIdInfoMaps)) {
            return null;
        }
        // The result map is keyed by the user id that was passed in. Its value is cast to a map
        // whose "employee" entry holds the employee id.
        Map<String, Object> personModelIdInfo = (Map<String, Object>)personModelIdInfoMaps.get(userId);
        if (ObjectUtils.isEmpty(personModelIdInfo)) {
            return null;
        }
        // MapUtils.getLongValue returns 0 when "employee" is absent or not numeric, and the
        // lookups below then run with that value.
        long employeeId = MapUtils.getLongValue(personModelIdInfo, "employee");
        LOG.info("getMatchResult.employeeId:{}", employeeId);
        DynamicObject employee = hrpiService.getEmployee(employeeId);

        DynamicObject empentrel = hrpiService.getEmpentrel(employeeId);

        DynamicObject empPosRel = hrpiService.getEmpposorgrelByEmployeeId(employeeId, "");

        DynamicObject empJob = hrpiService.getEmpjobrelByEmployeeId(employeeId);

        DynamicObject cadreInfo = hrpiService.getEmpcadreByEmployeeId(employeeId);
        DynamicObjectCollection roleDyColl = this.getHrUserRole();

        // Each related record enters the input only when it is non-null, and extRuleEngineParams
        // are merged last.
        Map<String, Object> paramMap = this
            .getRuleEngineParams(employee, empentrel, empPosRel, empJob, cadreInfo, roleDyColl, extRuleEngineParams);

        // Custom rule ids become policy numbers; for example, [7, 9] gives hrom_policy_7 and
        // hrom_policy_9.
        List<String> executePolicyNumbers = this.buildExecutePolicyNumbers(customRulesIds);
        return this.callRuleEngineMatchCoopRuleConfig(executePolicyNumbers, paramMap, extRuleEngineParams);
    }

    /**
     * Same flow as the context-user overload, but for an explicit userId instead of the request's
     * current user. HR roles are loaded for the same id, so every part of the rule input describes
     * one person.
     */
    public List<Long> getMatchResult(List<Long> customRulesIds, long userId, Map<String, Object> extRuleEngineParams) {

        LOG.info("[start] HRMatchSolutionRuleService.getMatchResult | userId={}", userId);

        HRPIService hrpiService = new HRPIService();
        Map<Long, Object> personModelIdInfoMaps = hrpiService.queryEmployeeByUserIds(Collections.singletonList(userId), null, null);

        if (ObjectUtils.isEmpty(personModelIdInfoMaps)) {
            return null;
        }

        // A missing entry for this user, or an empty one, returns null, just as an empty overall
        // result does.
        Map<String, Object> personModelIdInfo = (Map<String, Object>)personModelIdInfoMaps.get(userId);
        if (ObjectUtils.isEmpty(personModelIdInfo)) {
            return null;
        }

        long employeeId = MapUtils.getLongValue(personModelIdInfo, "employee");
        LOG.info("HRMatchSolutionRuleService.getMatchResult | userId={}, employeeId={}", userId, employeeId);

        DynamicObject employee = hrpiService.getEmployee(employeeId);
        DynamicObject empentrel = hrpiService.getEmpentrel(employeeId);
        DynamicObject empPosRel = hrpiService.getEmpposorgrelByEmployeeId(employeeId, "");
        DynamicObject empJob = hrpiService.getEmpjobrelByEmployeeId(employeeId);
        DynamicObject cadreInfo = hrpiService.getEmpcadreByEmployeeId(employeeId);

        //获取指定用户的HR角色
        DynamicObjectCollection roleDyColl = this.getHrUserRoleByUserId(userId);

        Map<String, Object> paramMap = this
            .getRuleEngineParams(employee, empentrel, empPosRel, empJob, cadreInfo, roleDyColl, extRuleEngineParams);

        List<String> executePolicyNumbers = this.buildExecutePolicyNumbers(customRulesIds);

        // The end marker is logged before the rule engine call, so any failure in that call is
        // logged after it.
        LOG.info("[end] HRMatchSolutionRuleService.getMatchResult | userId={}, employeeId={}", userId, employeeId);

        return this.callRuleEngineMatchCoopRuleConfig(executePolicyNumbers, paramMap, extRuleEngineParams);
    }

    /**
     * 获取某个用户当前有效的HR角色
     */
    private DynamicObjectCollection getHrUserRoleByUserId(long userId) {

        // Reads the user's links in hrcs_userrolerelat whose role is enabled and whose validity
        // covers the current time, then loads the full perm_role objects for those role ids.
        HRBaseServiceHelper hrUserRoleHelper = new HRBaseServiceHelper("hrcs_userrolerelat");
        Date nowDate = new Date();
        // A link counts as current when validstart <= now <= validend. A missing validstart or
        // validend leaves only that side of the range open.
        QFilter validStart = new QFilter("validstart", "<=", nowDate).or("validstart", "is null", null);
        QFilter validEnd = new QFilter("validend", ">=", nowDate).or("validend", "is null", null);
        QFilter timeFilter = validStart.and(validEnd);
        QFilter[] hrRoleFilters =
            new QFilter[] {new QFilter("user", QCP.equals, userId), new QFilter("role.enable", QCP.equals, "1"), timeFilter};
        // Only id and role.id are read, because the load below needs nothing but role ids.
        DynamicObject[] hrRoleIdArr = hrUserRoleHelper.queryOriginalArray("id,role.id", hrRoleFilters);
        // With no links the id list is empty, and load is still called with an empty array.
        List<String> roleIds =
            HRArrayUtils.isNotEmpty(hrRoleIdArr) ? Arrays.stream(hrRoleIdArr).map(role -> role.getString("role.id")).collect(Collectors.toList())
                : Collections.emptyList();
        LOG.info("HRMatchSolutionRuleService.getHrUserRoleByUserId | userId={}, roleIds={}", userId, roleIds);
        // 加载角色变量
        DynamicObjectType type = EntityMetadataCache.getDataEntityType("perm_role");
        DynamicObject[] permRoleArr = BusinessDataServiceHelper.load(roleIds.toArray(new String[0]), type);
        DynamicObjectCollection roleDyColl = new DynamicObjectCollection();
        // The loaded array is wrapped in a DynamicObjectCollection, the form stored under
        // perm_role in the rule input.
        roleDyColl.addAll(Arrays.asList(permRoleArr));
        return roleDyColl;
    }

    private DynamicObjectCollection getHrUserRole() {
        // Uses RequestContext.get() for the current user id, unlike getMatchResult, which uses
        // getOrCreate.
        return this.getHrUserRoleByUserId(RequestContext.get().getCurrUserId());
    }

    private Map<String, Object> getRuleEngineParams(DynamicObject employee, DynamicObject empentrel, DynamicObject empPosRel, DynamicObject empJob,
        DynamicObject cadreInfo, DynamicObjectCollection roleDyColl, Map<String, Object> extRuleEngineParams) {

        // Keys are entity numbers such as hrpi_employee and hrpi_empentrel. A null record leaves
        // its key out rather than mapping it to null.
        Map<String, Object> paramMap = Maps.newHashMap();
        if (!Objects.isNull(employee)) {
            paramMap.put("hrpi_employee", employee);
        }

        if (!Objects.isNull(empentrel)) {
            paramMap.put("hrpi_empentrel", empentrel);
        }

        if (!Objects.isNull(empPosRel)) {
            paramMap.put("hrpi_empposorgrel", empPosRel);
            // Besides the position record, the structure long number of its admin org is added
            // under a separate dotted key. An empty result from getOrgLongNumber leaves that key
            // out.
            String orgLongNumber = this.getOrgLongNumber(empPosRel.getLong("adminorg.id"));
            if (StringUtils.isNotEmpty(orgLongNumber)) {
                paramMap.put("hrpi_empposorgrel.adminorg.longnumber", orgLongNumber);
            }
        }

        if (!Objects.isNull(empJob)) {
            paramMap.put("hrpi_empjobrel", empJob);
        }

        if (!Objects.isNull(cadreInfo)) {
            paramMap.put("hrpi_empcadre", cadreInfo);
        }

        if (!Objects.isNull(roleDyColl)) {
            paramMap.put("perm_role", roleDyColl);
        }

        // Merged last, so an extra param whose key matches a built one, such as perm_role,
        // replaces it.
        if (MapUtils.isNotEmpty(extRuleEngineParams)) {
            LOG.info("extRuleEngineParams.keys:{}", extRuleEngineParams.keySet());
            paramMap.putAll(extRuleEngineParams);
        }
        return paramMap;
    }

    private List<String> buildExecutePolicyNumbers(List<Long> customRulesIds) {
        // 策略编码=hrom_policy_ + 自定义规则id
        List<String> executePolicyNumbers = new ArrayList<>(10);

        // An empty id list gives an empty number list, and the order of the ids is kept.
        for (Long id : customRulesIds) {
            executePolicyNumbers.add("hrom_policy_" + id);
        }
        return executePolicyNumbers;
    }

    /**
     * 工作台方案的匹配（请改用带 List<String> executePolicyNumbers, Map<String, Object> paramMap参数的方法）
     * 
     * @param employee 员工
     * @param empentrel 员工入职关系
     * @param empPosRel 员工岗位数据
     * @param empJob 员工职位关系
     * @param cadreInfo 干部
     * @param executePolicyNumbers 规则集编码列表
     * @return 满足的工作台方案列表
     */
    @Deprecated
    public List<Long> callRuleEngineMatchCoopRuleConfig(DynamicObject employee, DynamicObject empentrel, DynamicObject empPosRel, DynamicObject empJob,
        DynamicObject cadreInfo, List<String> executePolicyNumbers) {

        // Roles come from the current request user. The null extra params select the rule engine
        // call that does not throw.
        DynamicObjectCollection roleDyColl = this.getHrUserRole();
        Map<String, Object> paramMap = this.getRuleEngineParams(employee, empentrel, empPosRel, empJob, cadreInfo, roleDyColl, null);

        return this.callRuleEngineMatchCoopRuleConfig(executePolicyNumbers, paramMap, null);

    }

    /**
     * 工作台方案的匹配
     *
     * @param executePolicyNumbers 规则集编码列表
     * @param paramMap 请求参数
     * @param extRuleEngineParams 额外参数，非空时调用规则引擎出错会抛异常
     * @return 满足的工作台方案列表
     */
    public List<Long> callRuleEngineMatchCoopRuleConfig(List<String> executePolicyNumbers,
        Map<String, Object> paramMap, Map<String, Object> extRuleEngineParams) {

        // Starts out empty, so every path that does not throw returns a list and never null.
        List<Long> matchResult = new ArrayList<>(10);

        ExternalApplicationService externalService = new ExternalApplicationService();
        Map<String, Object> requestMap = this.constructRuleEngineParams(paramMap, executePolicyNumbers);

        // 与协作平台-规则引擎交互
        Map<String, Object> responseMap =
            MapUtils.isEmpty(extRuleEngineParams) ? externalService.callRuleEngine(requestMap) : externalService.callRuleEngineWithThrowException(
                requestMap);

        // The response came from callRuleEngine when extRuleEngineParams is empty, and from
        // callRuleEngineWithThrowException otherwise. A null or empty response returns the empty
        // list.
        if (CollectionUtils.isEmpty(responseMap)) {
            return matchResult;
        }
        // Any response code other than "200" ends in a KDBizException carrying the scene's error
        // message.
        SceneResult sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
        // 获取返回结果
        if (sceneResult.getResponseCode().equals("200")) {
            // Flattens rule results across all policy results; two policies with one and two
            // matching rules give three results.
            List<RuleResult> resultList =
                sceneResult.getPolicyResults().stream().map(PolicyResult::getRuleResults).flatMap(Collection::stream).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(resultList)) {
                matchResult = resultList.stream().map(result -> {
                    Map<String, Object> matchResults = result.getMatchResults();
                    // Only a DynamicObject under wbPageSolution contributes its id. Any other
                    // value maps to 0, and the filter drops those. A solution matched by two rules
                    // appears twice in the result.
                    Object matchSolution = matchResults.get("wbPageSolution");
                    if (matchSolution instanceof DynamicObject) {
                        DynamicObject solution = (DynamicObject)matchSolution;
                        return solution.getLong("id");
                    }
                    return 0L;

                }).filter(id -> id != 0L).collect(Collectors.toList());
            }
            return matchResult;
        }
        throw new KDBizException(sceneResult.getErrorMsg());
    }

    /**
     * Builds the engine request: fixed bizApp and sceneNumber, the ids of the portrait policies
     * found for the given numbers, the HR org root number as buNumber, and the input map as
     * inputParams.
     */
    private Map<String, Object> constructRuleEngineParams(Map<String, Object> paramMap, List<String> executePolicyNumbers) {

        ExternalApplicationService externalService = new ExternalApplicationService();

        Map<String, Object> requestMap = new HashMap<>(16);
        requestMap.put("bizApp", "hrom");
        requestMap.put("sceneNumber", "MyHRassitant_001");

        DynamicObject[] portraitPolicys = externalService.queryPortraitPolicys(executePolicyNumbers);

        // When the policy lookup returns null, executePolicyIds is left out of the request
        // entirely.
        if (portraitPolicys != null) {
            List<Long> policyIds = Arrays.stream(portraitPolicys).map(policy -> policy.getLong("id")).collect(Collectors.toList());
            requestMap.put("executePolicyIds", policyIds);
        }

        // getHROrgRootId overwrites the root's long number with its bos_org number, so buNumber
        // holds that number.
        TreeNode hrOrgRoot = this.getHROrgRootId();
        String buNumber = hrOrgRoot.getLongNumber();

        requestMap.put("buNumber", buNumber);
        requestMap.put("inputParams", paramMap);
        return requestMap;
    }

    /**
     * Builds a policy update keyed by policyId, with name, number, creating org and the same fixed
     * app and scene values used for new policies.
     */
    public Map<String, Object> buildModifyPolicyParams(Long policyId, Map<String, Object> saveRuleParams) {

        ExternalApplicationService externalService = new ExternalApplicationService();

        long createOrgId = MapUtils.getLongValue(saveRuleParams, "createOrgId");
        String policyName = MapUtils.getString(saveRuleParams, "policyName");
        String policyNumber = MapUtils.getString(saveRuleParams, "policyNumber");

        Map<String, Object> policyMap = new HashMap<>(16);

        policyMap.put("id", policyId);
        policyMap.put("name", policyName);
        policyMap.put("number", policyNumber);
        policyMap.put("createbu", createOrgId);
        policyMap.put("bizappid", "3+JJD4IUAS56");
        policyMap.put("scene", Long.valueOf("2167493696554140672"));
        // A missing description becomes a single space.
        policyMap.put("description", saveRuleParams.getOrDefault("description", " "));
        // 根据policyId查询策略实体。
        DynamicObject originPolicy = externalService.queryPolicyById(policyId);
        if (!Objects.isNull(originPolicy)) {
            long entityBu = originPolicy.getLong("entrybulist.entitybu");
            if (createOrgId != entityBu) {
                List<Map<String, Object>> entryBuList = new ArrayList<>(10);
                Map<String, Object> buMap = new HashMap<>(16);
                buMap.put("id", originPolicy.get("entrybulist.id"));
                buMap.put("entitybu", createOrgId);
                buMap.put("containssub", false);
                buMap.put("modifystatus", WorkbenchRuleConstants.ModifyStatus.MODIFY.getNumber());
                entryBuList.add(buMap);
                policyMap.put("entrybulist", entryBuList);
            }
        }
        return policyMap;
    }

    /**
     * Returns a one-element list: the common rule fields plus the existing rule id and MODIFY
     * status.
     */
    public List<Map<String, Object>> buildModifyRuleParams(long ruleId, Map<String, Object> saveRuleParams) {

        List<Map<String, Object>> entryRulelist = new ArrayList<>(10);
        Map<String, Object> entryRule = this.buildCommonRuleParam(saveRuleParams);

        entryRule.put("id", ruleId);
        entryRule.put("modifystatus", WorkbenchRuleConstants.ModifyStatus.MODIFY.getNumber());

        entryRulelist.add(entryRule);
        return entryRulelist;
    }

    /**
     * No id is set, so the platform creates the policy. It uses policymode FullMatch and a single
     * NEW business-unit entry for createOrgId with containssub true.
     */
    public Map<String, Object> buildAddNewPolicyParams(Map<String, Object> saveRuleParams) {

        // A missing createOrgId reads as 0 through getLongValue.
        long createOrgId = MapUtils.getLongValue(saveRuleParams, "createOrgId");
        String policyName = MapUtils.getString(saveRuleParams, "policyName");
        String policyNumber = MapUtils.getString(saveRuleParams, "policyNumber");

        Map<String, Object> policyMap = new HashMap<>(16);
        policyMap.put("name", policyName);
        policyMap.put("number", policyNumber);
        policyMap.put("createbu", createOrgId);
        policyMap.put("bizappid", "3+JJD4IUAS56");
        policyMap.put("scene", Long.valueOf("2167493696554140672"));
        policyMap.put("policymode", "FullMatch");
        policyMap.put("description", saveRuleParams.getOrDefault("description", " "));

        List<Map<String, Object>> entryBuList = new ArrayList<>(10);
        Map<String, Object> buMap = new HashMap<>(16);
        buMap.put("entitybu", createOrgId);
        buMap.put("containssub", true);
        buMap.put("modifystatus", WorkbenchRuleConstants.ModifyStatus.NEW.getNumber());
        entryBuList.add(buMap);
        policyMap.put("entrybulist", entryBuList);
        return policyMap;
    }

    public List<Map<String, Object>> buildAddNewRuleParams(Map<String, Object> saveRuleParams) {

        List<Map<String, Object>> ruleList = new ArrayList<>(10);
        Map<String, Object> ruleParam = this.buildCommonRuleParam(saveRuleParams);

        // A new rule carries NEW status and no id.
        ruleParam.put("modifystatus", WorkbenchRuleConstants.ModifyStatus.NEW.getNumber());
        ruleList.add(ruleParam);
        return ruleList;
    }

    private Map<String, Object> buildCommonRuleParam(Map<String, Object> saveRuleParams) {
        String ruleNumber = MapUtils.getString(saveRuleParams, "ruleNumber");
        String ruleName = MapUtils.getString(saveRuleParams, "ruleName");
        String conditionValue = MapUtils.getString(saveRuleParams, "ruleConditionValue");
        String resultValue = MapUtils.getString(saveRuleParams, "ruleResultValue");
        // A missing or unparseable isRuleEnable reads as false.
        boolean isRuleEnable = MapUtils.getBooleanValue(saveRuleParams, "isRuleEnable");

        Map<String, Object> ruleParam = new HashMap<>(16);
        ruleParam.put("rulenumber", ruleNumber);
        ruleParam.put("rulename", ruleName);
        // ruleorder is always 1, since each request here holds a single rule.
        ruleParam.put("ruleorder", 1);
        ruleParam.put("filtercondition", conditionValue);
        ruleParam.put("filterresult", resultValue);
        ruleParam.put("ruleenable", isRuleEnable);
        return ruleParam;
    }

    /**
     * Turns each joined policy-rule row into a modify map. The row's own name, number and business
     * unit are passed as saveRuleParams, so buildModifyPolicyParams compares the org against the
     * stored policy before attaching a DELETE-only rule list.
     */
    public List<Map<String, Object>> buildDeleteConfigPolicyParams(DynamicObjectCollection coopRulePolicyRules) {

        List<Map<String, Object>> modifyPolicyParamList = Lists.newArrayList();
        // An empty collection yields an empty list, so the batch call gets no entries.
        if (coopRulePolicyRules.isEmpty()) {
            return modifyPolicyParamList;
        }

        // The input holds one row per policy-rule pair, so a policy listed with two rules produces
        // two separate maps.
        for (DynamicObject coopRulePolicyRule : coopRulePolicyRules) {
            long policyId = coopRulePolicyRule.getLong("id");

            String policyName = coopRulePolicyRule.getString("name");
            String policyNumber = coopRulePolicyRule.getString("number");

            long entityBu = (Long)coopRulePolicyRule.get("entrybulist.entitybu");
            Map<String, Object> saveRuleParams = Maps.newHashMap();
            saveRuleParams.put("policyName", policyName);
            saveRuleParams.put("policyNumber", policyNumber);
            saveRuleParams.put("createOrgId", entityBu);

            Map<String, Object> modifyPolicyParams = this.buildModifyPolicyParams(policyId, saveRuleParams);
            List<Map<String, Object>> ruleParamList = this.buildDeleteRuleParams(coopRulePolicyRule);
            modifyPolicyParams.put("entryrulelist", ruleParamList);

            modifyPolicyParamList.add(modifyPolicyParams);
        }

        return modifyPolicyParamList;
    }

    /**
     * A delete entry needs only the rule id and DELETE status; the other rule fields are left out.
     */
    public List<Map<String, Object>> buildDeleteRuleParams(DynamicObject policyRule) {

        List<Map<String, Object>> entryRuleList = new ArrayList<>(10);

        long ruleId = policyRule.getLong("entryrulelist.id");
        Map<String, Object> deleteRuleMap = Maps.newHashMapWithExpectedSize(2);

        deleteRuleMap.put("id", ruleId);
        deleteRuleMap.put("modifystatus", WorkbenchRuleConstants.ModifyStatus.DELETE.getNumber());
        entryRuleList.add(deleteRuleMap);
        return entryRuleList;
    }

    /**
     * Finds the root of the org view returned for type "11", then looks up the bos_org row in that
     * view whose structure long number equals the root's. The node's long number is then
     * overwritten with that org's number. A null root is returned unchanged.
     */
    public TreeNode getHROrgRootId() {
        OrgTreeParam param = new OrgTreeParam();
        param.setOrgViewId(OrgUnitServiceHelper.getViewIdByType("11"));
        TreeNode treeRootNode = OrgUnitServiceHelper.getTreeRootNodeById(param);

        if (treeRootNode != null) {
            String rootLongNumber = treeRootNode.getLongNumber();
            QFilter longNumberFilter = new QFilter("structure.longnumber", QCP.equals, rootLongNumber);
            QFilter viewFilter = new QFilter("structure.view", QCP.equals, OrgUnitServiceHelper.getViewIdByType("11"));
            QFilter[] filters = {viewFilter, longNumberFilter};
            DynamicObject bosOrgStructure = QueryServiceHelper.queryOne("bos_org", "id,number,structure.view,structure.longnumber", filters);
            String number = bosOrgStructure.getString("number");
            treeRootNode.setLongNumber(number);
            LOG.info("HROrgRootId LongNumber：{},number： {},TreeNode :{}", rootLongNumber, number, treeRootNode.toString());

        }
        return treeRootNode;
    }

    /**
     * Calls queryStructInfoByProId on the haos IHAOSStructProjectService for a single org at the
     * current time, with the fixed arguments 1010L and true. The result is keyed by the org id as
     * a string.
     */
    public String getOrgLongNumber(Long orgId) {
        String structLongNumber = "";
        Map<String, Map<String, Object>> orgResult = (Map<String, Map<String, Object>>)HRMServiceHelper
            .invokeHRMPService("haos", "IHAOSStructProjectService", "queryStructInfoByProId",
                new Object[] {Collections.singletonList(orgId), new Date(), 1010L, true});
        Map<String, Object> orgInfoMap = orgResult.get(String.valueOf(orgId));
        // With no entry, or an empty one, the result stays the empty string, which callers treat
        // as no long number.
        if (orgInfoMap != null && !orgInfoMap.isEmpty()) {
            structLongNumber = MapUtils.getString(orgInfoMap, "structlongnumber");
        }
        return structLongNumber;
    }

}

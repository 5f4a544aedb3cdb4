/*
 * Gives access to the policy entity "brm_policy_edit" and to remote calls on the "brm"
 * application's policy and rule services. The query methods build QFilter conditions on policy
 * number or id and read through HRBaseServiceHelper. The write and rule-engine methods pass their
 * arguments unchanged to HRMServiceHelper.invokeHRMPService. The instance keeps no state apart
 * from the shared logger, so its methods can be called in any order. Every remote method except
 * callRuleEngineWithThrowException catches failures, logs them and returns a default of 0 or null,
 * so callers must check the result rather than wait for an exception.
 */
package kd.hrmp.hrobs.business.workbench.hr.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * @Description 用于调用其他业务服务
 */
public class ExternalApplicationService {

    private static final Log LOG = LogFactory.getLog(ExternalApplicationService.class);

    /**
     * 根据政策编码集合查询政策信息
     * @param policyNumber 政策编号
     * @return
     */
    public DynamicObject[] queryPortraitPolicy(Set<String> policyNumber){
        // Matches every policy whose number is in the set and reads only the id field; an empty
        // array means none of the numbers were found.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("brm_policy_edit");
        return serviceHelper.queryOriginalArray("id", new QFilter[]{new QFilter("number", "in",policyNumber)});
    }

    /**
    * 根据政策编码查询政策信息
     * @param number 政策编号
    * @return
    */
    public DynamicObject queryPortraitPolicy(String number){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("brm_policy_edit");
        QFilter numberFilter = new QFilter("number", "=", number);
        // Only the id is selected, so the result can show whether the number exists and give its
        // key, but it carries no other policy fields.
        return serviceHelper.queryOne("id", new QFilter[]{numberFilter});
    }

    /**
     * 根据政策编码集合查询政策信息
     * @param executePolicyNumbers 政策编号
     * @return
     */
    public DynamicObject[] queryPortraitPolicys(List<String> executePolicyNumbers){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("brm_policy_edit");
        QFilter numberFilter = new QFilter("number", "in", executePolicyNumbers);
        // Uses the same "in" filter as the Set overload but reads through query instead of
        // queryOriginalArray, again selecting only the id.
        return serviceHelper.query("id", new QFilter[]{numberFilter});
    }

    /**
     * 根据政策编号和规则编号查询政策规则
     * @param policyNumbers 政策编号
     * @param ruleNumbers 规则集合
     * @return
     */
    public DynamicObjectCollection queryPolicyRule(List<String> policyNumbers,List<String> ruleNumbers){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("brm_policy_edit");
        QFilter numberFilter = new QFilter("number", "in", policyNumbers);
        // Both filters must hold together: the policy number must be in policyNumbers and a rule
        // entry's rulenumber must be in ruleNumbers. The select list mixes header fields with
        // fields from the entryrulelist and entrybulist entries.
        QFilter ruleNumberFilter = new QFilter("entryrulelist.rulenumber", "in", ruleNumbers);
        return  serviceHelper.queryOriginalCollection("id,name,number,entryrulelist.id,entryrulelist.rulename,entryrulelist.rulenumber," +
                "entryrulelist.filtercondition,entryrulelist.filterresult,entrybulist.entitybu,description",
                new QFilter[]{numberFilter,ruleNumberFilter});
    }

    public DynamicObject queryPolicyById(long policyId){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("brm_policy_edit");
        // Loads by primary key, reading only the id and the entitybu of each business-unit entry.
        return serviceHelper.queryOriginalOne("id,entrybulist.id,entrybulist.entitybu", policyId);
    }

    /**
     * 根据ID集合删除规则策略
     * @param policyIds 待删除的规则策略ID集合
     * @return 删除结果，调用失败时为0
     */
    public int deletePolicy(List<Long> policyIds){
        LOG.info("ExternalApplicationService.deletePolicy(): the params is {}", policyIds);
        // Starts at 0 so that any failed call returns 0.
        int response = 0;
        // The remote result is cast to Integer and unboxed into int. If the service returns null,
        // the unboxing throws NullPointerException, and the catch below turns that into a 0 return
        // like any other failure.
        try{
            /* RPC 远程服务调用 */
            response = (Integer) HRMServiceHelper.invokeHRMPService("brm",
                    "IBRMPolicyService", "deletePolicy", new Object[]{ policyIds });
            LOG.info("ExternalApplicationService.deletePolicy(): request is success, result is: {}", response);
        } catch(Exception exp){
            // Here the exception object is also passed as the last argument, so its stack trace is
            // logged with the message.
            LOG.error("ExternalApplicationService.deletePolicy(): request is fail, error msg is: {}",
                    exp.getMessage() ,exp);
        }
        return response;
    }

    /**
     * 新增规则策略
     * @param policyParamsMap 规则策略的信息
     * @return 保存的规则策略的结果
     */
    public Map<String, Object> addPolicy(Map<String, Object> policyParamsMap){
        LOG.info("ExternalApplicationService.addPolicy(): the params is {}", policyParamsMap);
        // Stays null when the remote call throws, so a null return covers both a failed call and a
        // service that returned nothing.
        Map<String, Object> result = null;
        try{
            /* RPC 远程服务调用 */
            result  = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("brm",
                    "IBRMPolicyService", "addPolicy", new Object[]{ policyParamsMap });
            LOG.info("ExternalApplicationService.addPolicy(): request is success, result is: {}", result);
        } catch(Exception exp){
            LOG.error("ExternalApplicationService.addPolicy(): request is fail, error msg is: {}", exp.getMessage());
        }
        return result;
    }

    /**
     * RPC调用【修改规则策略】
     * @param policyParamsMap 规则策略的信息
     * @return 修改保存的规则策略的结果
     */
    public Map<String, Object> modifyPolicy(Map<String, Object> policyParamsMap){
        LOG.info("ExternalApplicationService.modifyPolicy(): the params is {}", policyParamsMap);
        // Follows the same rule as addPolicy: null on failure, otherwise whatever map the service
        // sends back.
        Map<String, Object> result = null;
        try{
            /* RPC 远程服务调用 */
            result  = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("brm",
                    "IBRMPolicyService", "modifyPolicy", new Object[]{ policyParamsMap });
            LOG.info("ExternalApplicationService.modifyPolicy(): request is success, result is: {}", result);
        } catch(Exception exp){
            LOG.error("ExternalApplicationService.modifyPolicy(): request is fail, error msg is: {}", exp.getMessage());
        }
        return result;
    }

    /**
     * 批量修改规则策略
     * @param policyParamsMapList 规则策略参数集合
     * @return
     */
    public Map<String, Object> batchModifyPolicy(List<Map<String, Object>> policyParamsMapList){
        LOG.info("ExternalApplicationService.batchModifyPolicy(): the params is {}", policyParamsMapList);
        // The whole list goes in one remote call, so a failure leaves a single null result for the
        // entire batch.
        Map<String, Object> result = null;
        try{
            /* RPC 远程服务调用 */
            result  = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("brm",
                    "IBRMPolicyService", "batchModifyPolicy", new Object[]{ policyParamsMapList });
            LOG.info("ExternalApplicationService.batchModifyPolicy(): request is success, result is: {}", result);
        } catch(Exception exp){
            LOG.error("ExternalApplicationService.batchModifyPolicy(): request is fail, error msg is: {}",
                    exp.getMessage());
        }
        return result;
    }

    /**
     * 调用规则引擎的RPC服务
     * @param requestMap ruleNumber：规则单号，messageValue：请求参数信息
     * @return
     */
    public Map<String, Object> callRuleEngine(Map<String, Object> requestMap){
        // requestMap is forwarded unchanged. A null return stands for both a failed call and a
        // null reply from the engine.
        Map<String, Object> responseMap = null;
        try{
            /* RPC 远程服务调用 */
            responseMap  = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("brm",
                    "IBRMRuleService", "callRuleEngine", new Object[]{ requestMap });
            LOG.info("ExternalApplicationService.callRuleEngine(): request is success, result is: {}", responseMap);
        } catch(Exception exp){
            LOG.error("ExternalApplicationService.callRuleEngine(): request is fail, error msg is: {}", exp.getMessage());
        }
        return responseMap;
    }

    /**
     * 调用规则引擎的RPC服务
     * @param requestMap ruleNumber：规则单号，messageValue：请求参数信息
     * @return responseMap
     */
    public Map<String, Object> callRuleEngineWithThrowException(Map<String, Object> requestMap){
        Map<String, Object> responseMap = null;
        // Makes the same remote call as callRuleEngine, but the exception is logged and then
        // rethrown, so the caller sees the failure instead of a null. The log lines use the
        // callRuleEngine label, so entries from both methods read alike.
        try{
            /* RPC 远程服务调用 */
            responseMap  = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("brm",
                    "IBRMRuleService", "callRuleEngine", new Object[]{ requestMap });
            LOG.info("ExternalApplicationService.callRuleEngine(): request is success, result is: {}",
                    responseMap);
            return responseMap;
        } catch(Exception exp){
            LOG.error("ExternalApplicationService.callRuleEngine(): request is fail, error msg is: {}",
                    exp.getMessage());
            // The method declares no checked exceptions, so by Java's precise-rethrow rule only
            // unchecked exceptions can reach this throw.
            throw exp;
        }
    }
}

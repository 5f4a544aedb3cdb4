/*
 * Narrows the solution ids configured for a form to those that apply. Solutions whose range is "1"
 * are custom-matched and must pass HRMatchSolutionRuleService, while the others need no rule
 * check. The three solutionMatch variants share one flow and differ only in whether a user id or
 * extra engine parameters go to the matcher. When rules match, only the matched ids are returned;
 * when nothing matches, the custom-matched ids are removed and the rest are returned.
 */
package kd.hrmp.hrobs.business.workbench.hr.service;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hrmp.hrobs.business.domain.repository.SolutionRangeRepository;
import kd.hrmp.hrobs.business.workbench.engine.helper.WbSolutionServiceHelper;

/**
 * @Description 用于匹配方案的
 */
public class HRSolutionRulesMatchService {

    /**
     * （1）查询方案范围集合，方案范围=1【自定义匹配】的方案单号，配置了规则引擎规则</br>
     * （2）然后调用RPC服务匹配规则</br>
     * @param formId 当前单据的FormId
     * @return 匹配到的方案单号
     */
    public List<Long> solutionMatch(String formId , Map<String, Object> extRuleEngineParams){
        // If there is no custom-matched solution, the full list is returned without calling the
        // matcher.
        List<Long> solutionIds = WbSolutionServiceHelper.getSolutionIds(formId);
        List<Long> customRulesIds = queryCustomRulesIds(solutionIds);
        if(CollectionUtils.isEmpty(customRulesIds)){
            return solutionIds;
        }
        // 然后调用RPC服务器匹配规则
        HRMatchSolutionRuleService matchRuleService = new HRMatchSolutionRuleService();
        List<Long> matchResult = matchRuleService.getMatchResult(customRulesIds, extRuleEngineParams);
        // Example: ids [1,2,3] with range "1" on 2 and 3 give customRulesIds [2,3]. A match of [3]
        // returns just [3], while no match returns [1]. removeAll changes the list returned by
        // getSolutionIds in place.
        if(CollectionUtils.isEmpty(matchResult)){
            //没有匹配到则直接移除自定义匹配的方案
            solutionIds.removeAll(customRulesIds);
            return solutionIds;
        }
        return matchResult;
    }

    /**
     * （1）查询方案范围集合，方案范围=1【自定义匹配】的方案单号，配置了规则引擎规则</br>
     * （2）然后调用RPC服务匹配规则</br>
     * 该方法按指定用户的信息来进行匹配</br>
     * @param formId 当前单据的FormId
     * @return 匹配到的方案单号
     */
    public List<Long> solutionMatch(String formId , long userId, Map<String, Object> extRuleEngineParams){
        // 1.方案范围集合
        List<Long> solutionIds = WbSolutionServiceHelper.getSolutionIds(formId);
        // 2.方案范围集合-自定义匹配的可匹配规则
        List<Long> customRulesIds = queryCustomRulesIds(solutionIds);
        if(CollectionUtils.isEmpty(customRulesIds)){
            return solutionIds;
        }
        // 3.然后调用RPC服务匹配规则
        HRMatchSolutionRuleService matchRuleService = new HRMatchSolutionRuleService();
        // Follows the same flow as the first variant, but the matcher evaluates the rules for the
        // given userId.
        List<Long> matchResult = matchRuleService.getMatchResult(customRulesIds, userId, extRuleEngineParams);
        if(CollectionUtils.isEmpty(matchResult)){
            //没有匹配到则直接移除自定义匹配的方案
            solutionIds.removeAll(customRulesIds);
            return solutionIds;
        }
        return matchResult;
    }

    /**
     * 与{@link HRSolutionRulesMatchService#solutionMatch(String, Map)} 方法使用相同，先保留做下兼容
     * @param solutionIds 方案单号集合
     * @return 匹配到的方案单号
     */
    @Deprecated
    public List<Long> solutionMatch(List<Long> solutionIds){
        // The caller supplies the ids, and the matcher gets no user id or extra parameters. On a
        // miss, removeAll changes the caller's own list.
        List<Long> customRulesIds = queryCustomRulesIds(solutionIds);
        if(CollectionUtils.isEmpty(customRulesIds)){
            return solutionIds;
        }
        HRMatchSolutionRuleService matchRuleService = new HRMatchSolutionRuleService();
        List<Long> matchResult = matchRuleService.getMatchResult(customRulesIds);
        if(CollectionUtils.isEmpty(matchResult)){
            //没有匹配到则直接移除自定义匹配的方案
            solutionIds.removeAll(customRulesIds);
            return solutionIds;
        }
        return matchResult;
    }

    /**
     * 查询自定义审批规则引擎数据，仅查范围类型为“自定义匹配”的数据
     * @param solutionIds 方案ID集合
     * @return 拥有自定义规则引擎的方案ID列表
     */
    private List<Long> queryCustomRulesIds(List<Long> solutionIds){
        // 根据方案范围id集合，查询方案范围维护表，得到范围=1【自定义匹配】的方案id集合
        SolutionRangeRepository repository = SolutionRangeRepository.getRepository();
        // An id in solutionIds with no range row is simply missing from the result.
        QFilter qFilter = new QFilter("id", "in", solutionIds);
        String selectProperties = "id,range";
        DynamicObject[] ranges = repository.query(selectProperties, new QFilter[]{qFilter});
        // range is compared as a string, so only the exact value "1" counts, and a null range is
        // dropped because "1".equals(null) is false.
        return Arrays.stream(ranges).filter(dym -> "1".equals(dym.getString("range"))).
                        map(dym -> dym.getLong("id")).collect(Collectors.toList());
    }
}

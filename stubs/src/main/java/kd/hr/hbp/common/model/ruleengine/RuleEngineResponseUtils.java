// Stand-in for the host platform: reads a rule engine response (the maps the rule service gives),
// keeping the result values (records) as they are.
package kd.hr.hbp.common.model.ruleengine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class RuleEngineResponseUtils {
    @SuppressWarnings("unchecked")
    public static SceneResult transferToSceneResult(Map<String, Object> response) {
        if (response == null) {
            return null;
        }
        SceneResult scene = new SceneResult();
        scene.setResponseCode(response.get("responseCode") == null ? null : String.valueOf(response.get("responseCode")));
        scene.setErrorMsg((String) response.get("errorMsg"));
        List<PolicyResult> policies = new ArrayList<>();
        Object policyList = response.get("policyResults");
        for (Object p : policyList instanceof Collection ? (Collection<?>) policyList : new ArrayList<>()) {
            PolicyResult policy = new PolicyResult();
            List<RuleResult> rules = new ArrayList<>();
            Object ruleList = ((Map<String, Object>) p).get("ruleResults");
            for (Object r : ruleList instanceof Collection ? (Collection<?>) ruleList : new ArrayList<>()) {
                RuleResult rule = new RuleResult();
                rule.setMatchResults((Map<String, Object>) ((Map<String, Object>) r).get("matchResults"));
                rules.add(rule);
            }
            policy.setRuleResults(rules);
            policies.add(policy);
        }
        scene.setPolicyResults(policies);
        return scene;
    }
}

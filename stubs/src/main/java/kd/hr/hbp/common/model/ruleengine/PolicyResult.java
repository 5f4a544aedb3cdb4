// Stand-in for the host platform: the result of one policy.
package kd.hr.hbp.common.model.ruleengine;

import java.util.List;

public class PolicyResult {
    private List<RuleResult> ruleResults;

    public PolicyResult() {
    }

    public List<RuleResult> getRuleResults() {
        return ruleResults;
    }

    public void setRuleResults(List<RuleResult> ruleResults) {
        this.ruleResults = ruleResults;
    }
}

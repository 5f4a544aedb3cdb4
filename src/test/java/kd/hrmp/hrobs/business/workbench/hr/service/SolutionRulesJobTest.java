/*
 * Saves a match rule through HRMatchSolutionRuleService, matches workbench solutions for users
 * through HRSolutionRulesMatchService, then deletes the rule, against rules-seed.json. rule builds
 * the rule map with fixed policy and rule numbers, so a second save targets the same policy; only
 * the long-number prefix in its condition varies. match calls solutionMatch for the app
 * hrobs_workbench through Host.call.
 */
package kd.hrmp.hrobs.business.workbench.hr.service;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Seed;
import kd.bos.host.Store;
import kd.hrmp.hrobs.testkit.Host;

/** A match rule saved through the policy service, a solution matched through it, the rule deleted. */
public class SolutionRulesJobTest {

    /**
     * The condition is a like test on the admin org's long number with a trailing %, so "HQ!RD"
     * matches any org whose long number starts with that prefix.
     */
    private static Map<String, Object> rule(String longNumberPrefix) {
        Map<String, Object> rule = new HashMap<>();
        rule.put("policyNumber", "hrom_policy_502");
        rule.put("policyName", "RD staff");
        rule.put("ruleNumber", "hrom_rule_502");
        rule.put("ruleName", "RD staff");
        rule.put("createOrgId", 100L);
        rule.put("isRuleEnable", true);
        rule.put("ruleConditionValue", "{\"conditions\":[{\"param\":\"hrpi_empposorgrel.adminorg.longnumber\","
                + "\"operator\":\"like\",\"value\":\"" + longNumberPrefix + "%\"}]}");
        // The rule's result points at solution 502, which a matching user is expected to get.
        rule.put("ruleResultValue", "{\"wbPageSolution\":{\"entity\":\"hrobs_wbpagesolution\",\"id\":502}}");
        return rule;
    }

    private static Object match(long userId) throws Exception {
        // The last argument of solutionMatch is passed as null.
        return Host.call(HRSolutionRulesMatchService.class, "solutionMatch", "hrobs_workbench", userId, null);
    }

    @Test
    public void saveMatchAndDeleteRule() throws Exception {
        Seed.load("src/test/resources/hr/rules-seed.json");
        HRMatchSolutionRuleService rules = new HRMatchSolutionRuleService();
        assertEquals(Boolean.TRUE, rules.saveMatchRuleToRuleEngine(rule("HQ!RD")).get("success"));
        // User 1001 meets the rule and gets solution 502.
        assertEquals(Arrays.asList(502L), match(1001L));
        // user 1002 (sales) meets no rule: the custom-matched solution is left out
        assertEquals(Arrays.asList(501L), match(1002L));

        // saving again under the same numbers changes the rule of the existing policy
        rules.saveMatchRuleToRuleEngine(rule("HQ!SALES"));
        // Saving under the same numbers is expected to update the one policy rather than add
        // another.
        assertEquals(1, Store.list("brm_policy_edit").size());
        // With the prefix changed to sales, user 1002 now gets 502.
        assertEquals(Arrays.asList(502L), match(1002L));

        DynamicObject config = Store.find("hrobs_wbpagesolution", 502L);
        // Deleting passes the solution 502 object whose rule is to be dropped.
        Map<String, Object> deleted = rules.deleteMatchConfigRule(new DynamicObject[]{config});
        assertEquals(Boolean.TRUE, deleted.get("success"));
        // The policy row stays, disabled with "0" and with no rule entries left.
        assertEquals("0", Store.list("brm_policy_edit").get(0).getString("enable"));
        assertEquals(0, Store.list("brm_policy_edit").get(0).getDynamicObjectCollection("entryrulelist").size());
        assertEquals(Arrays.asList(501L), match(1002L));
        // With the rule gone, user 1001 falls back to solution 501; this one is compared through
        // JSON text.
        assertEquals(JSON.toJSONString(Arrays.asList(501L)), JSON.toJSONString(match(1001L)));
    }
}

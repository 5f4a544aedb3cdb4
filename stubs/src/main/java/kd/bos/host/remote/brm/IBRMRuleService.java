// Stand-in for the host platform: the rule engine of the business rule app, running the rules of
// the brm_policy_edit records that the policy service wrote.
package kd.bos.host.remote.brm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.bos.host.remote.Records;

public final class IBRMRuleService {
    private IBRMRuleService() {
    }

    /**
     * Runs the enabled rules of the enabled policies named by executePolicyIds against inputParams.
     * filtercondition: JSON {"logic": "and"|"or", "conditions": [{"param": "key.path", "operator": "=",
     * "value": ...}]} (blank matches all); filterresult: JSON object whose {"entity", "id"} values become
     * the store records. Policy mode FirstMatch keeps the first matching rule only.
     */
    public static Map<String, Object> callRuleEngine(Map<String, Object> request) {
        Map<String, Object> input = Records.asMap(request.get("inputParams"));
        List<Object> policyResults = new ArrayList<>();
        Map<String, Object> response = new LinkedHashMap<>();
        try {
            for (Long policyId : Records.toLongList(request.get("executePolicyIds"))) {
                DynamicObject policy = Store.find(IBRMPolicyService.POLICY, policyId);
                if (policy == null || "0".equals(String.valueOf(policy.get("enable")))) {
                    continue;
                }
                List<DynamicObject> rules = new ArrayList<>(policy.getDynamicObjectCollection("entryrulelist"));
                rules.sort(Comparator.comparing(r -> Values.toLong(r.get("ruleorder"))));
                List<Object> ruleResults = new ArrayList<>();
                for (DynamicObject rule : rules) {
                    if (!Values.toBool(rule.get("ruleenable")) || !conditionHolds(rule.getString("filtercondition"), input)) {
                        continue;
                    }
                    Map<String, Object> ruleResult = new LinkedHashMap<>();
                    ruleResult.put("ruleNumber", rule.getString("rulenumber"));
                    ruleResult.put("ruleName", Records.plain(rule.get("rulename"), false));
                    ruleResult.put("matchResults", results(rule.getString("filterresult")));
                    ruleResults.add(ruleResult);
                    if ("FirstMatch".equals(policy.getString("policymode"))) {
                        break;
                    }
                }
                Map<String, Object> policyResult = new LinkedHashMap<>();
                policyResult.put("policyId", policyId);
                policyResult.put("policyNumber", policy.getString("number"));
                policyResult.put("ruleResults", ruleResults);
                policyResults.add(policyResult);
            }
            response.put("responseCode", "200");
            response.put("errorMsg", null);
        } catch (RuntimeException e) {
            response.put("responseCode", "500");
            response.put("errorMsg", e.getMessage());
        }
        response.put("sceneNumber", request.get("sceneNumber"));
        response.put("policyResults", policyResults);
        return response;
    }

    private static boolean conditionHolds(String text, Map<String, Object> input) {
        if (text == null || text.trim().isEmpty()) {
            return true;
        }
        JSONObject condition = JSON.parseObject(text);
        JSONArray items = condition.getJSONArray("conditions");
        boolean or = "or".equalsIgnoreCase(condition.getString("logic"));
        if (items == null || items.isEmpty()) {
            return true;
        }
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            boolean holds = item.containsKey("conditions") ? conditionHolds(item.toJSONString(), input)
                    : test(resolve(input, item.getString("param")), item.getString("operator"), item.get("value"));
            if (or && holds) {
                return true;
            }
            if (!or && !holds) {
                return false;
            }
        }
        return !or;
    }

    /** The values at a path: the longest input key that starts it, then properties of records and maps. */
    private static List<Object> resolve(Map<String, Object> input, String param) {
        String key = param;
        String rest = "";
        while (!input.containsKey(key) && key.contains(".")) {
            rest = key.substring(key.lastIndexOf('.') + 1) + (rest.isEmpty() ? "" : "." + rest);
            key = key.substring(0, key.lastIndexOf('.'));
        }
        List<Object> values = new ArrayList<>();
        collect(input.get(key), rest, values);
        return values;
    }

    private static void collect(Object value, String rest, List<Object> out) {
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                collect(item, rest, out);
            }
            return;
        }
        if (rest.isEmpty() || value == null) {
            out.add(value);
            return;
        }
        int dot = rest.indexOf('.');
        String head = dot < 0 ? rest : rest.substring(0, dot);
        String tail = dot < 0 ? "" : rest.substring(dot + 1);
        Object next = value instanceof DynamicObject ? ((DynamicObject) value).get(head)
                : value instanceof Map ? ((Map<?, ?>) value).get(head) : null;
        collect(next, tail, out);
    }

    private static boolean test(List<Object> values, String operator, Object expected) {
        String op = operator == null ? "=" : operator.trim().toLowerCase();
        if ("is null".equals(op)) {
            return values.stream().allMatch(v -> Records.plain(v, false) == null || "".equals(Records.plain(v, false)));
        }
        if ("is not null".equals(op)) {
            return values.stream().anyMatch(v -> Records.plain(v, false) != null && !"".equals(Records.plain(v, false)));
        }
        boolean negative = "!=".equals(op) || "<>".equals(op) || "not in".equals(op);
        for (Object raw : values) {
            Object value = Records.plain(raw, false);
            boolean hit;
            switch (op) {
                case "=": case "!=": case "<>":
                    hit = value != null && Values.compare(value, expected) == 0;
                    break;
                case "in": case "not in":
                    hit = false;
                    for (Object e : expected instanceof Collection ? (Collection<?>) expected : Collections.singletonList(expected)) {
                        hit |= value != null && Values.compare(value, e) == 0;
                    }
                    break;
                case ">":
                    hit = value != null && Values.compare(value, expected) > 0;
                    break;
                case ">=":
                    hit = value != null && Values.compare(value, expected) >= 0;
                    break;
                case "<":
                    hit = value != null && Values.compare(value, expected) < 0;
                    break;
                case "<=":
                    hit = value != null && Values.compare(value, expected) <= 0;
                    break;
                case "like":
                    hit = value != null && String.valueOf(value).contains(String.valueOf(expected).replace("%", ""));
                    break;
                default:
                    throw new IllegalArgumentException("unsupported rule operator: " + operator);
            }
            if (negative && hit) {
                return false;
            }
            if (!negative && hit) {
                return true;
            }
        }
        return negative;
    }

    private static Map<String, Object> results(String text) {
        Map<String, Object> results = new LinkedHashMap<>();
        if (text == null || text.trim().isEmpty()) {
            return results;
        }
        JSONObject json = JSON.parseObject(text);
        for (String key : json.keySet()) {
            Object value = json.get(key);
            if (value instanceof JSONObject && ((JSONObject) value).containsKey("entity")) {
                JSONObject ref = (JSONObject) value;
                value = Store.find(ref.getString("entity"), ref.get("id"));
            }
            results.put(key, value);
        }
        return results;
    }
}

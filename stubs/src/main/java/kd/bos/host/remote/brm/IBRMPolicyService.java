// Stand-in for the host platform: the policy service of the business rule app. Policies are
// brm_policy_edit records with entries entrybulist and entryrulelist.
package kd.bos.host.remote.brm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.bos.host.remote.Records;
import kd.hr.hbp.common.workbench.engine.constants.WorkbenchRuleConstants;

public final class IBRMPolicyService {
    static final String POLICY = "brm_policy_edit";
    private static final String[] POLICY_FIELDS = {"name", "number", "createbu", "bizappid", "scene", "policymode",
        "description", "enable"};
    private static final String[] BU_FIELDS = {"entitybu", "containssub"};
    private static final String[] RULE_FIELDS = {"rulenumber", "rulename", "ruleorder", "filtercondition",
        "filterresult", "ruleenable"};

    private IBRMPolicyService() {
    }

    public static Map<String, Object> addPolicy(Map<String, Object> params) {
        String number = (String) params.get("number");
        if (number == null || !Records.list(POLICY, r -> number.equals(r.getString("number"))).isEmpty()) {
            return Records.wrap(false, null, "policy number is empty or exists: " + number);
        }
        DynamicObject policy = Store.create(POLICY);
        copy(params, policy, POLICY_FIELDS);
        if (!params.containsKey("enable")) {
            policy.set("enable", "1");
        }
        applyEntries(policy, "entrybulist", params.get("entrybulist"), BU_FIELDS);
        applyEntries(policy, "entryrulelist", params.get("entryrulelist"), RULE_FIELDS);
        Object id = Store.save(policy);
        return Records.wrap(true, policyData(id, number), null);
    }

    public static Map<String, Object> modifyPolicy(Map<String, Object> params) {
        Object id = params.get("id");
        DynamicObject policy = id == null ? null : Store.find(POLICY, id);
        if (policy == null) {
            return Records.wrap(false, null, "policy not found: " + id);
        }
        copy(params, policy, POLICY_FIELDS);
        applyEntries(policy, "entrybulist", params.get("entrybulist"), BU_FIELDS);
        applyEntries(policy, "entryrulelist", params.get("entryrulelist"), RULE_FIELDS);
        Store.save(policy);
        return Records.wrap(true, policyData(policy.getPkValue(), policy.getString("number")), null);
    }

    public static Map<String, Object> batchModifyPolicy(Object list) {
        List<Object> results = new ArrayList<>();
        boolean success = true;
        for (Object params : (Collection<?>) list) {
            Map<String, Object> result = modifyPolicy(Records.asMap(params));
            success &= Boolean.TRUE.equals(result.get("success"));
            results.add(result);
        }
        return Records.wrap(success, results, null);
    }

    public static Integer deletePolicy(Object ids) {
        int deleted = 0;
        for (Long id : Records.toLongList(ids)) {
            if (Store.find(POLICY, id) != null) {
                Store.delete(POLICY, id);
                deleted++;
            }
        }
        return deleted;
    }

    private static Map<String, Object> policyData(Object id, String number) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", id);
        data.put("number", number);
        return data;
    }

    private static void copy(Map<String, Object> from, DynamicObject to, String[] fields) {
        for (String field : fields) {
            if (from.containsKey(field)) {
                to.set(field, from.get(field));
            }
        }
    }

    /** Entry rows by modifystatus: NEW adds a row, MODIFY changes the row of that id, DELETE removes it. */
    private static void applyEntries(DynamicObject policy, String entryName, Object rows, String[] fields) {
        if (!(rows instanceof Collection)) {
            return;
        }
        DynamicObjectCollection entries = policy.getDynamicObjectCollection(entryName);
        for (Object item : (Collection<?>) rows) {
            Map<String, Object> row = Records.asMap(item);
            String status = String.valueOf(row.get("modifystatus"));
            if (status.equals(String.valueOf(WorkbenchRuleConstants.ModifyStatus.NEW.getNumber()))) {
                DynamicObject entry = entries.addNew();
                entry.set("id", Store.nextId());
                copy(row, entry, fields);
            } else {
                long rowId = Values.toLong(row.get("id"));
                for (Iterator<DynamicObject> it = entries.iterator(); it.hasNext(); ) {
                    DynamicObject entry = it.next();
                    if (Values.toLong(entry.getPkValue()) != rowId) {
                        continue;
                    }
                    if (status.equals(String.valueOf(WorkbenchRuleConstants.ModifyStatus.DELETE.getNumber()))) {
                        it.remove();
                    } else {
                        copy(row, entry, fields);
                    }
                }
            }
        }
    }
}

// Stand-in for the host platform: remote services of other HR applications, answered from the store.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.exception.KDBizException;
import kd.bos.host.Journal;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.warn.MsgDataBo;
import kd.hr.hbp.common.model.warn.MsgDataHeadFieldBo;
import kd.hr.hbp.common.workbench.engine.constants.WorkbenchRuleConstants;

/**
 * invokeHRMPService finds the stand-in by service and method name. The stand-ins read these
 * entities: hrpi_personuserrel (user, employee, enable, createtime), hrpi_employee, hrpi_assignment,
 * hrpi_empposorgrel, hrpi_chargeperson (adminorg, employee, startdate, enddate), haos_adminorgstruct,
 * hrcs_msgpersistdata (warnscheme, warnscene, objtpl, receiver, channel, createtime, headfields and
 * rowdata as JSON text) and brm_policy_edit (policies with entrybulist and entryrulelist, written by the
 * policy service and read by the rule engine).
 */
public class HRMServiceHelper {

    private static final Map<String, Function<Object[], Object>> HANDLERS = new HashMap<>();

    static {
        HANDLERS.put("IHRPIPersonService.getPersonModelIdByUserId", a -> personModel(toLong(a[0])));
        HANDLERS.put("IHRPIPersonService.getPersonModelId", a -> personModel(RequestContext.get().getCurrUserId()));
        HANDLERS.put("IHRPIPersonService.queryPersonInfoByUserIds", a -> personInfoByUsers(a[0]));
        HANDLERS.put("IHRPIPersonService.getUserIdByPersonInfo", a -> userIdsByPersons(a[0]));
        HANDLERS.put("IHRPIPersonService.listPersonInfos", a -> listPersonInfos(a[0]));
        HANDLERS.put("IHRPIEmployeeService.queryEmployeeByUserIds",
                a -> queryEmployeeByUserIds(a[0], (String) a[1], (String) a[2]));
        HANDLERS.put("IHRPIEmployeeService.listBatchEmployeeAttachs",
                a -> listBatchEmployeeAttachs(a[0], (QFilter) a[1], (String) a[2]));
        HANDLERS.put("IHRPIAssignmentService.queryCardFields", a -> queryCardFields(a[0]));
        HANDLERS.put("IHRPIEmpSupRelService.queryChargePersonByOrgId", a -> chargePersons(a[0], (Date) a[1]));
        HANDLERS.put("IHAOSStructProjectService.queryStructInfoByProId",
                a -> structInfo(a[0], a[2], a.length > 3 && Boolean.TRUE.equals(a[3])));
        HANDLERS.put("MsgPersistDataService.queryWarnMsgData", HRMServiceHelper::warnMsgData);
        HANDLERS.put("IBRMPolicyService.addPolicy", a -> addPolicy(asMap(a[0])));
        HANDLERS.put("IBRMPolicyService.modifyPolicy", a -> modifyPolicy(asMap(a[0])));
        HANDLERS.put("IBRMPolicyService.batchModifyPolicy", a -> batchModifyPolicy(a[0]));
        HANDLERS.put("IBRMPolicyService.deletePolicy", a -> deletePolicy(a[0]));
        HANDLERS.put("IBRMRuleService.callRuleEngine", a -> callRuleEngine(asMap(a[0])));
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("app", appId);
        call.put("service", serviceName);
        call.put("method", methodName);
        Journal.add("hrmservice", call);
        Function<Object[], Object> handler = HANDLERS.get(serviceName + "." + methodName);
        if (handler == null) {
            throw new KDBizException("No service " + appId + "/" + serviceName + "." + methodName);
        }
        return handler.apply(args == null ? new Object[0] : args);
    }

    // ---------------------------------------------------------------- hrpi: person and employee

    private static Map<String, Object> wrap(boolean success, Object data, String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", success);
        result.put("data", data);
        if (message != null) {
            result.put("message", message);
        }
        return result;
    }

    /** The enabled person-user link of the user created last; null when there is none. */
    private static DynamicObject userRel(long userId) {
        DynamicObject best = null;
        for (DynamicObject rel : records("hrpi_personuserrel", r -> toLong(r.get("user")) == userId
                && (!r.containsProperty("enable") || r.get("enable") == null || truthy(r.get("enable"))))) {
            if (best == null || compareValues(rel.get("createtime"), best.get("createtime")) > 0) {
                best = rel;
            }
        }
        return best;
    }

    private static long employeeOfUser(long userId) {
        DynamicObject rel = userRel(userId);
        return rel == null ? 0L : toLong(rel.get("employee"));
    }

    /** The employee's primary assignment in status 1 or 3, highest id first; 0 when there is none. */
    private static long primaryAssignment(long employeeId) {
        long best = 0L;
        for (DynamicObject a : records("hrpi_assignment", r -> toLong(r.get("employee")) == employeeId
                && truthy(r.get("isprimary")))) {
            Object status = a.get("assignmentstatus");
            if (status == null || "1".equals(String.valueOf(status)) || "3".equals(String.valueOf(status))) {
                best = Math.max(best, toLong(a.getPkValue()));
            }
        }
        return best;
    }

    private static Map<String, Object> personModelData(long userId) {
        long employeeId = employeeOfUser(userId);
        if (employeeId == 0L) {
            return null;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", userId);
        data.put("employee", employeeId);
        DynamicObject rel = userRel(userId);
        if (rel != null && rel.containsProperty("person") && rel.get("person") != null) {
            data.put("person", toLong(rel.get("person")));
        }
        data.put("assignment", primaryAssignment(employeeId));
        return data;
    }

    private static Map<String, Object> personModel(long userId) {
        Map<String, Object> data = personModelData(userId);
        return data == null ? wrap(false, null, "no employee for user " + userId) : wrap(true, data, null);
    }

    private static Map<String, Object> personInfoByUsers(Object userIds) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (Long userId : toLongList(userIds)) {
            Map<String, Object> model = personModelData(userId);
            if (model != null) {
                data.put(String.valueOf(userId), model);
            }
        }
        return wrap(true, data, null);
    }

    private static Map<String, Object> userIdsByPersons(Object idMap) {
        List<Long> ids = toLongList(asMap(idMap).get("person"));
        Map<String, Object> data = new LinkedHashMap<>();
        for (DynamicObject rel : records("hrpi_personuserrel", r -> truthy(r.get("enable"))
                && (ids.contains(toLong(r.get("employee"))) || ids.contains(toLong(r.get("person")))))) {
            long key = ids.contains(toLong(rel.get("employee"))) ? toLong(rel.get("employee")) : toLong(rel.get("person"));
            data.put(String.valueOf(key), toLong(rel.get("user")));
        }
        return wrap(true, data, null);
    }

    private static List<Map<String, Object>> listPersonInfos(Object personIds) {
        List<Long> ids = toLongList(personIds);
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject employee : records("hrpi_employee", r -> ids.contains(toLong(r.getPkValue()))
                && (!r.containsProperty("iscurrentversion") || r.get("iscurrentversion") == null
                || truthy(r.get("iscurrentversion"))))) {
            result.add(flatten(employee, false));
        }
        return result;
    }

    private static DynamicObject employeeRecord(long employeeId) {
        List<DynamicObject> found = records("hrpi_employee", r -> toLong(r.getPkValue()) == employeeId);
        return found.isEmpty() ? null : found.get(0);
    }

    /** single "1": the first user's employee map; otherwise user id to employee map. */
    private static HrApiResponse queryEmployeeByUserIds(Object userIds, String selectFields, String single) {
        Map<Long, Object> byUser = new LinkedHashMap<>();
        for (Long userId : toLongList(userIds)) {
            long employeeId = employeeOfUser(userId);
            if (employeeId == 0L) {
                continue;
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("employee", employeeId);
            info.put("user", userId);
            DynamicObject employee = employeeRecord(employeeId);
            if (employee != null) {
                if (selectFields == null || selectFields.trim().isEmpty()) {
                    flatten(employee, false).forEach(info::putIfAbsent);
                } else {
                    for (String field : selectFields.split(",")) {
                        String name = field.trim();
                        if (!name.isEmpty() && !info.containsKey(name)) {
                            info.put(name, plain(path(employee, name), false));
                        }
                    }
                }
            }
            byUser.put(userId, info);
        }
        Object data = byUser;
        if ("1".equals(single)) {
            data = byUser.isEmpty() ? new LinkedHashMap<String, Object>() : byUser.values().iterator().next();
        }
        return HrApiResponse.success(data);
    }

    private static List<Map<String, Object>> listBatchEmployeeAttachs(Object employeeIds, QFilter filter, String entity) {
        List<Long> ids = toLongList(employeeIds);
        List<Map<String, Object>> result = new ArrayList<>();
        List<DynamicObject> found = filter == null ? Store.list(entity) : Store.query(entity, filter);
        for (DynamicObject record : found) {
            if (ids.contains(toLong(record.get("employee")))) {
                result.add(flatten(record, false));
            }
        }
        return result;
    }

    /** Per assignment: the employee's fields, then those of the assignment and its position relation. */
    private static Map<Long, Map<String, Object>> queryCardFields(Object assignmentIds) {
        Map<Long, Map<String, Object>> result = new LinkedHashMap<>();
        for (Long assignmentId : toLongList(assignmentIds)) {
            List<DynamicObject> found = records("hrpi_assignment", r -> toLong(r.getPkValue()) == assignmentId);
            if (found.isEmpty()) {
                continue;
            }
            DynamicObject assignment = found.get(0);
            long employeeId = toLong(assignment.get("employee"));
            Map<String, Object> fields = new LinkedHashMap<>();
            DynamicObject employee = employeeRecord(employeeId);
            if (employee != null) {
                fields.putAll(flatten(employee, true));
            }
            fields.put("employee_id", employeeId);
            fields.put("assignment_id", assignmentId);
            List<DynamicObject> posRels = records("hrpi_empposorgrel", r -> toLong(r.get("assignment")) == assignmentId);
            if (posRels.isEmpty()) {
                posRels = records("hrpi_empposorgrel", r -> toLong(r.get("employee")) == employeeId
                        && truthy(r.get("isprimary")) && truthy(r.get("iscurrentdata")));
            }
            flatten(assignment, true).forEach(fields::putIfAbsent);
            if (!posRels.isEmpty()) {
                flatten(posRels.get(0), true).forEach(fields::putIfAbsent);
            }
            result.put(assignmentId, fields);
        }
        return result;
    }

    /** hrpi_chargeperson records of the orgs valid on the date, per org id. */
    private static Map<Long, List<Map<String, Object>>> chargePersons(Object orgIds, Date date) {
        List<Long> ids = toLongList(orgIds);
        Map<Long, List<Map<String, Object>>> result = new LinkedHashMap<>();
        for (DynamicObject record : records("hrpi_chargeperson", r -> ids.contains(toLong(r.get("adminorg")))
                && validOn(r, date))) {
            result.computeIfAbsent(toLong(record.get("adminorg")), k -> new ArrayList<>()).add(flatten(record, false));
        }
        return result;
    }

    private static boolean validOn(DynamicObject record, Date date) {
        if (date == null) {
            return true;
        }
        Object start = record.get("startdate");
        Object end = record.get("enddate");
        return (start == null || compareValues(start, date) <= 0) && (end == null || compareValues(end, date) >= 0);
    }

    /** haos_adminorgstruct records of the orgs in the structure project, keyed by org id text. */
    private static Map<String, Map<String, Object>> structInfo(Object orgIds, Object projectId, boolean currentOnly) {
        List<Long> ids = toLongList(orgIds);
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        for (DynamicObject record : records("haos_adminorgstruct", r -> ids.contains(toLong(r.get("adminorg")))
                && (projectId == null || r.get("structproject") == null || toLong(r.get("structproject")) == toLong(projectId))
                && (!currentOnly || r.get("iscurrentdata") == null || truthy(r.get("iscurrentdata"))))) {
            result.put(String.valueOf(toLong(record.get("adminorg"))), flatten(record, false));
        }
        return result;
    }

    // ---------------------------------------------------------------- hrcs: warning messages

    /** Arguments: scheme, scene, template, receiver, channel, create time, start, limit; null ones do not filter. */
    private static List<MsgDataBo> warnMsgData(Object[] a) {
        Object[] keys = {"warnscheme", "warnscene", "objtpl", "receiver", "channel"};
        List<DynamicObject> found = records("hrcs_msgpersistdata", r -> {
            for (int i = 0; i < keys.length; i++) {
                Object want = a.length > i ? a[i] : null;
                if (want != null && !(want instanceof Number && ((Number) want).longValue() == 0L)
                        && !String.valueOf(plain(r.get((String) keys[i]), false)).equals(String.valueOf(want))) {
                    return false;
                }
            }
            Object createTime = a.length > 5 ? a[5] : null;
            return createTime == null || r.get("createtime") == null || compareValues(r.get("createtime"), createTime) <= 0;
        });
        found.sort(Comparator.comparing(r -> toLong(r.getPkValue())));
        int start = a.length > 6 && a[6] != null ? ((Number) a[6]).intValue() : 0;
        int limit = a.length > 7 && a[7] != null ? ((Number) a[7]).intValue() : 0;
        List<MsgDataBo> result = new ArrayList<>();
        for (int i = Math.max(start, 0); i < found.size() && (limit <= 0 || result.size() < limit); i++) {
            DynamicObject record = found.get(i);
            MsgDataBo bo = new MsgDataBo();
            bo.setWarnSchemeId(toLong(record.get("warnscheme")));
            bo.setCreateTime(toDate(record.get("createtime")));
            List<MsgDataHeadFieldBo> heads = new ArrayList<>();
            JSONArray headJson = parseArray(record.get("headfields"));
            for (int h = 0; h < headJson.size(); h++) {
                JSONObject head = headJson.getJSONObject(h);
                MsgDataHeadFieldBo field = new MsgDataHeadFieldBo();
                field.setEntityNumber(head.getString("entityNumber"));
                field.setFieldNumber(head.getString("fieldNumber"));
                heads.add(field);
            }
            bo.setHeadFieldBos(heads);
            List<Map<String, Object>> rows = new ArrayList<>();
            JSONArray rowJson = parseArray(record.get("rowdata"));
            for (int r = 0; r < rowJson.size(); r++) {
                rows.add(new LinkedHashMap<>(rowJson.getJSONObject(r)));
            }
            bo.setRowData(rows);
            result.add(bo);
        }
        return result;
    }

    private static JSONArray parseArray(Object text) {
        if (text == null || String.valueOf(text).trim().isEmpty()) {
            return new JSONArray();
        }
        return JSON.parseArray(String.valueOf(text));
    }

    // ---------------------------------------------------------------- brm: policies and rule engine

    private static final String POLICY = "brm_policy_edit";
    private static final String[] POLICY_FIELDS = {"name", "number", "createbu", "bizappid", "scene", "policymode",
        "description", "enable"};
    private static final String[] BU_FIELDS = {"entitybu", "containssub"};
    private static final String[] RULE_FIELDS = {"rulenumber", "rulename", "ruleorder", "filtercondition",
        "filterresult", "ruleenable"};

    private static Map<String, Object> addPolicy(Map<String, Object> params) {
        String number = (String) params.get("number");
        if (number == null || !records(POLICY, r -> number.equals(r.getString("number"))).isEmpty()) {
            return wrap(false, null, "policy number is empty or exists: " + number);
        }
        DynamicObject policy = Store.create(POLICY);
        copy(params, policy, POLICY_FIELDS);
        if (!params.containsKey("enable")) {
            policy.set("enable", "1");
        }
        applyEntries(policy, "entrybulist", params.get("entrybulist"), BU_FIELDS);
        applyEntries(policy, "entryrulelist", params.get("entryrulelist"), RULE_FIELDS);
        Object id = Store.save(policy);
        return wrap(true, policyData(id, number), null);
    }

    private static Map<String, Object> modifyPolicy(Map<String, Object> params) {
        Object id = params.get("id");
        DynamicObject policy = id == null ? null : Store.find(POLICY, id);
        if (policy == null) {
            return wrap(false, null, "policy not found: " + id);
        }
        copy(params, policy, POLICY_FIELDS);
        applyEntries(policy, "entrybulist", params.get("entrybulist"), BU_FIELDS);
        applyEntries(policy, "entryrulelist", params.get("entryrulelist"), RULE_FIELDS);
        Store.save(policy);
        return wrap(true, policyData(policy.getPkValue(), policy.getString("number")), null);
    }

    private static Map<String, Object> batchModifyPolicy(Object list) {
        List<Object> results = new ArrayList<>();
        boolean success = true;
        for (Object params : (Collection<?>) list) {
            Map<String, Object> result = modifyPolicy(asMap(params));
            success &= Boolean.TRUE.equals(result.get("success"));
            results.add(result);
        }
        return wrap(success, results, null);
    }

    private static Integer deletePolicy(Object ids) {
        int deleted = 0;
        for (Long id : toLongList(ids)) {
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
            Map<String, Object> row = asMap(item);
            String status = String.valueOf(row.get("modifystatus"));
            if (status.equals(String.valueOf(WorkbenchRuleConstants.ModifyStatus.NEW.getNumber()))) {
                DynamicObject entry = entries.addNew();
                entry.set("id", Store.nextId());
                copy(row, entry, fields);
            } else {
                long rowId = toLong(row.get("id"));
                for (Iterator<DynamicObject> it = entries.iterator(); it.hasNext(); ) {
                    DynamicObject entry = it.next();
                    if (toLong(entry.getPkValue()) != rowId) {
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

    /**
     * Runs the enabled rules of the enabled policies named by executePolicyIds against inputParams.
     * filtercondition: JSON {"logic": "and"|"or", "conditions": [{"param": "key.path", "operator": "=",
     * "value": ...}]} (blank matches all); filterresult: JSON object whose {"entity", "id"} values become
     * the store records. Policy mode FirstMatch keeps the first matching rule only.
     */
    private static Map<String, Object> callRuleEngine(Map<String, Object> request) {
        Map<String, Object> input = asMap(request.get("inputParams"));
        List<Object> policyResults = new ArrayList<>();
        Map<String, Object> response = new LinkedHashMap<>();
        try {
            for (Long policyId : toLongList(request.get("executePolicyIds"))) {
                DynamicObject policy = Store.find(POLICY, policyId);
                if (policy == null || "0".equals(String.valueOf(policy.get("enable")))) {
                    continue;
                }
                List<DynamicObject> rules = new ArrayList<>(policy.getDynamicObjectCollection("entryrulelist"));
                rules.sort(Comparator.comparing(r -> toLong(r.get("ruleorder"))));
                List<Object> ruleResults = new ArrayList<>();
                for (DynamicObject rule : rules) {
                    if (!truthy(rule.get("ruleenable")) || !conditionHolds(rule.getString("filtercondition"), input)) {
                        continue;
                    }
                    Map<String, Object> ruleResult = new LinkedHashMap<>();
                    ruleResult.put("ruleNumber", rule.getString("rulenumber"));
                    ruleResult.put("ruleName", plain(rule.get("rulename"), false));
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
            return values.stream().allMatch(v -> plain(v, false) == null || "".equals(plain(v, false)));
        }
        if ("is not null".equals(op)) {
            return values.stream().anyMatch(v -> plain(v, false) != null && !"".equals(plain(v, false)));
        }
        boolean negative = "!=".equals(op) || "<>".equals(op) || "not in".equals(op);
        for (Object raw : values) {
            Object value = plain(raw, false);
            boolean hit;
            switch (op) {
                case "=": case "!=": case "<>":
                    hit = value != null && compareValues(value, expected) == 0;
                    break;
                case "in": case "not in":
                    hit = false;
                    for (Object e : expected instanceof Collection ? (Collection<?>) expected : Collections.singletonList(expected)) {
                        hit |= value != null && compareValues(value, e) == 0;
                    }
                    break;
                case ">":
                    hit = value != null && compareValues(value, expected) > 0;
                    break;
                case ">=":
                    hit = value != null && compareValues(value, expected) >= 0;
                    break;
                case "<":
                    hit = value != null && compareValues(value, expected) < 0;
                    break;
                case "<=":
                    hit = value != null && compareValues(value, expected) <= 0;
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

    // ---------------------------------------------------------------- helpers

    private static List<DynamicObject> records(String entity, Predicate<DynamicObject> test) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject record : Store.list(entity)) {
            if (test.test(record)) {
                result.add(record);
            }
        }
        return result;
    }

    /** The record's properties: references as their id (refAsName false) or as their name with key_id. */
    private static Map<String, Object> flatten(DynamicObject record, boolean refAsName) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : new ArrayList<>(record.values().keySet())) {
            Object value = record.get(key);
            if (value instanceof DynamicObjectCollection) {
                continue;
            }
            if (value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                Object name = plain(ref.get("name"), false);
                if (refAsName) {
                    map.put(key, name);
                    map.put(key + "_id", toLong(ref.getPkValue()));
                } else {
                    map.put(key, toLong(ref.getPkValue()));
                    map.put(key + "_name", name);
                }
            } else {
                map.put(key, plain(value, refAsName));
            }
        }
        return map;
    }

    private static Object path(DynamicObject record, String path) {
        Object value = record;
        for (String part : path.split("\\.")) {
            if (!(value instanceof DynamicObject)) {
                return null;
            }
            value = ((DynamicObject) value).get(part);
        }
        return value;
    }

    private static Object plain(Object value, boolean refAsName) {
        if (value instanceof ILocaleString) {
            return value.toString();
        }
        if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            return refAsName ? plain(ref.get("name"), false) : toLong(ref.getPkValue());
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        if (value instanceof Map) {
            return (Map<String, Object>) value;
        }
        return new LinkedHashMap<>();
    }

    private static List<Long> toLongList(Object value) {
        List<Long> result = new ArrayList<>();
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                result.add(toLong(item));
            }
        } else if (value instanceof Object[]) {
            for (Object item : (Object[]) value) {
                result.add(toLong(item));
            }
        } else if (value != null) {
            result.add(toLong(value));
        }
        return result;
    }

    private static long toLong(Object value) {
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && ((String) value).trim().matches("-?\\d+")) {
            return Long.parseLong(((String) value).trim());
        }
        return 0L;
    }

    private static Date toDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        return null;
    }

    private static boolean truthy(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString().trim()) || "true".equalsIgnoreCase(value.toString().trim()));
    }

    private static int compareValues(Object left, Object right) {
        Object a = left instanceof Date ? ((Date) left).getTime() : plain(left, false);
        Object b = right instanceof Date ? ((Date) right).getTime() : plain(right, false);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(truthy(a), truthy(b));
        }
        String sa = a.toString();
        String sb = b.toString();
        if (sa.matches("-?\\d+(\\.\\d+)?") && sb.matches("-?\\d+(\\.\\d+)?")) {
            return Double.compare(Double.parseDouble(sa), Double.parseDouble(sb));
        }
        return sa.compareTo(sb);
    }
}

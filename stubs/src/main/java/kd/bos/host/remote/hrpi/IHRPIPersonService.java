// Stand-in for the host platform: the person service of the HR master data app, answering from
// hrpi_personuserrel (user, employee, person, enable, createtime), hrpi_employee and hrpi_assignment.
package kd.bos.host.remote.hrpi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Values;
import kd.bos.host.remote.Records;

public final class IHRPIPersonService {
    private IHRPIPersonService() {
    }

    public static Map<String, Object> getPersonModelIdByUserId(Object userId) {
        return personModel(Values.toLong(userId));
    }

    public static Map<String, Object> getPersonModelId() {
        return personModel(RequestContext.get().getCurrUserId());
    }

    public static Map<String, Object> queryPersonInfoByUserIds(Object userIds) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (Long userId : Records.toLongList(userIds)) {
            Map<String, Object> model = personModelData(userId);
            if (model != null) {
                data.put(String.valueOf(userId), model);
            }
        }
        return Records.wrap(true, data, null);
    }

    public static Map<String, Object> getUserIdByPersonInfo(Object idMap) {
        List<Long> ids = Records.toLongList(Records.asMap(idMap).get("person"));
        Map<String, Object> data = new LinkedHashMap<>();
        for (DynamicObject rel : Records.list("hrpi_personuserrel", r -> Values.toBool(r.get("enable"))
                && (ids.contains(Values.toLong(r.get("employee"))) || ids.contains(Values.toLong(r.get("person")))))) {
            long key = ids.contains(Values.toLong(rel.get("employee"))) ? Values.toLong(rel.get("employee"))
                    : Values.toLong(rel.get("person"));
            data.put(String.valueOf(key), Values.toLong(rel.get("user")));
        }
        return Records.wrap(true, data, null);
    }

    public static List<Map<String, Object>> listPersonInfos(Object personIds) {
        List<Long> ids = Records.toLongList(personIds);
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject employee : Records.list("hrpi_employee", r -> ids.contains(Values.toLong(r.getPkValue()))
                && (!r.containsProperty("iscurrentversion") || r.get("iscurrentversion") == null
                || Values.toBool(r.get("iscurrentversion"))))) {
            result.add(Records.flatten(employee, false));
        }
        return result;
    }

    /** The enabled person-user link of the user created last; null when there is none. */
    static DynamicObject userRel(long userId) {
        DynamicObject best = null;
        for (DynamicObject rel : Records.list("hrpi_personuserrel", r -> Values.toLong(r.get("user")) == userId
                && (!r.containsProperty("enable") || r.get("enable") == null || Values.toBool(r.get("enable"))))) {
            if (best == null || Values.compare(rel.get("createtime"), best.get("createtime")) > 0) {
                best = rel;
            }
        }
        return best;
    }

    static long employeeOfUser(long userId) {
        DynamicObject rel = userRel(userId);
        return rel == null ? 0L : Values.toLong(rel.get("employee"));
    }

    static DynamicObject employeeRecord(long employeeId) {
        List<DynamicObject> found = Records.list("hrpi_employee", r -> Values.toLong(r.getPkValue()) == employeeId);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The employee's primary assignment in status 1 or 3, highest id first; 0 when there is none. */
    private static long primaryAssignment(long employeeId) {
        long best = 0L;
        for (DynamicObject a : Records.list("hrpi_assignment", r -> Values.toLong(r.get("employee")) == employeeId
                && Values.toBool(r.get("isprimary")))) {
            Object status = a.get("assignmentstatus");
            if (status == null || "1".equals(String.valueOf(status)) || "3".equals(String.valueOf(status))) {
                best = Math.max(best, Values.toLong(a.getPkValue()));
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
            data.put("person", Values.toLong(rel.get("person")));
        }
        data.put("assignment", primaryAssignment(employeeId));
        return data;
    }

    private static Map<String, Object> personModel(long userId) {
        Map<String, Object> data = personModelData(userId);
        return data == null ? Records.wrap(false, null, "no employee for user " + userId) : Records.wrap(true, data, null);
    }
}

// Stand-in for the host platform: the employee service of the HR master data app, answering from
// hrpi_personuserrel, hrpi_employee and the attachment entity asked for.
package kd.bos.host.remote.hrpi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.bos.host.remote.Records;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.api.HrApiResponse;

public final class IHRPIEmployeeService {
    private IHRPIEmployeeService() {
    }

    /** single "1": the first user's employee map; otherwise user id to employee map. */
    public static HrApiResponse queryEmployeeByUserIds(Object userIds, String selectFields, String single) {
        Map<Long, Object> byUser = new LinkedHashMap<>();
        for (Long userId : Records.toLongList(userIds)) {
            long employeeId = IHRPIPersonService.employeeOfUser(userId);
            if (employeeId == 0L) {
                continue;
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("employee", employeeId);
            info.put("user", userId);
            DynamicObject employee = IHRPIPersonService.employeeRecord(employeeId);
            if (employee != null) {
                if (selectFields == null || selectFields.trim().isEmpty()) {
                    Records.flatten(employee, false).forEach(info::putIfAbsent);
                } else {
                    for (String field : selectFields.split(",")) {
                        String name = field.trim();
                        if (!name.isEmpty() && !info.containsKey(name)) {
                            info.put(name, Records.plain(path(employee, name), false));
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

    public static List<Map<String, Object>> listBatchEmployeeAttachs(Object employeeIds, QFilter filter, String entity) {
        List<Long> ids = Records.toLongList(employeeIds);
        List<Map<String, Object>> result = new ArrayList<>();
        List<DynamicObject> found = filter == null ? Store.list(entity) : Store.query(entity, filter);
        for (DynamicObject record : found) {
            if (ids.contains(Values.toLong(record.get("employee")))) {
                result.add(Records.flatten(record, false));
            }
        }
        return result;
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
}

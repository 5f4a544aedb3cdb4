// Stand-in for the host platform: the assignment service of the HR master data app, answering from
// hrpi_assignment, hrpi_employee and hrpi_empposorgrel.
package kd.bos.host.remote.hrpi;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Values;
import kd.bos.host.remote.Records;

public final class IHRPIAssignmentService {
    private IHRPIAssignmentService() {
    }

    /** Per assignment: the employee's fields, then those of the assignment and its position relation. */
    public static Map<Long, Map<String, Object>> queryCardFields(Object assignmentIds) {
        Map<Long, Map<String, Object>> result = new LinkedHashMap<>();
        for (Long assignmentId : Records.toLongList(assignmentIds)) {
            List<DynamicObject> found = Records.list("hrpi_assignment", r -> Values.toLong(r.getPkValue()) == assignmentId);
            if (found.isEmpty()) {
                continue;
            }
            DynamicObject assignment = found.get(0);
            long employeeId = Values.toLong(assignment.get("employee"));
            Map<String, Object> fields = new LinkedHashMap<>();
            DynamicObject employee = IHRPIPersonService.employeeRecord(employeeId);
            if (employee != null) {
                fields.putAll(Records.flatten(employee, true));
            }
            fields.put("employee_id", employeeId);
            fields.put("assignment_id", assignmentId);
            List<DynamicObject> posRels = Records.list("hrpi_empposorgrel",
                r -> Values.toLong(r.get("assignment")) == assignmentId);
            if (posRels.isEmpty()) {
                posRels = Records.list("hrpi_empposorgrel", r -> Values.toLong(r.get("employee")) == employeeId
                        && Values.toBool(r.get("isprimary")) && Values.toBool(r.get("iscurrentdata")));
            }
            Records.flatten(assignment, true).forEach(fields::putIfAbsent);
            if (!posRels.isEmpty()) {
                Records.flatten(posRels.get(0), true).forEach(fields::putIfAbsent);
            }
            result.put(assignmentId, fields);
        }
        return result;
    }
}

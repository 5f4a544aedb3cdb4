// Stand-in for the host platform: the attendance file service. Attendance files are wtbs_attfile
// records (employee, boid, startdate, enddate); a file answers a query when it belongs to one of
// the employees and its validity overlaps the date range.
package kd.bos.host.remote.wtbs;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public final class IAttFileQueryService {
    private IAttFileQueryService() {
    }

    public static List<Map<String, Object>> queryAttFileData(Date startDate, Date endDate, Set<Long> employeeIds,
            String type, Boolean all) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject file : Store.list("wtbs_attfile")) {
            if (employeeIds.contains(file.getLong("employee"))
                    && overlaps(file.getDate("startdate"), file.getDate("enddate"), startDate, endDate)) {
                Map<String, Object> version = new LinkedHashMap<>();
                version.put("id", file.getPkValue());
                version.put("boId", file.getLong("boid"));
                version.put("employee", file.getLong("employee"));
                version.put("startDate", file.getDate("startdate"));
                version.put("endDate", file.getDate("enddate"));
                result.add(version);
            }
        }
        return result;
    }

    /** [from, to] overlaps [start, end]; a missing bound is open. */
    public static boolean overlaps(Date from, Date to, Date start, Date end) {
        return (from == null || end == null || !from.after(end)) && (to == null || start == null || !to.before(start));
    }
}

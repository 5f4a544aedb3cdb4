// Stand-in for the host platform: the personal attendance period service. Periods are
// wtp_perattperiod records (employee, name, begindate, enddate).
package kd.bos.host.remote.wtp;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.host.remote.wtbs.IAttFileQueryService;

public final class IPerAttPeriodService {
    private IPerAttPeriodService() {
    }

    /** The employee's periods overlapping the range (a null bound is open); "id" is the text key of the summaries. */
    public static List<Map<String, Object>> getPerAttPeriods(long employeeId, Date startDate, Date endDate) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject period : Store.list("wtp_perattperiod")) {
            if (period.getLong("employee") == employeeId && IAttFileQueryService.overlaps(
                    period.getDate("begindate"), period.getDate("enddate"), startDate, endDate)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", String.valueOf(period.getPkValue()));
                m.put("primaryId", period.getLong("id"));
                m.put("name", period.getString("name"));
                m.put("perAttBeginDate", period.getDate("begindate"));
                m.put("perAttEndDate", period.getDate("enddate"));
                result.add(m);
            }
        }
        return result;
    }
}

// Stand-in for the host platform: the attendance self-service statistics. Time-tracking items are
// wtss_timeelement records (name, unit, querytype "1" daily, "2" period, "3" quota, and for quota
// items the quota type qttype); day figures are wtss_daydetail records (employee, date, element,
// value); period figures are wtss_periodsummary records (employee, perattperiod, element, value).
// Quota figures sum the usable values of the employee's wtp_quotadetail records of the item's quota
// type valid in the year.
package kd.bos.host.remote.wtss;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.host.remote.wtbs.IAttFileQueryService;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;

public final class IPersonHomePCStats {
    private IPersonHomePCStats() {
    }

    public static List<DynamicObject> queryTimeTrackingElement(String queryType) {
        return Store.query("wtss_timeelement", new QFilter("querytype", "=", queryType));
    }

    public static List<Map<String, Object>> getDateDetail(Map<String, Object> params) {
        long employeeId = ((Number) params.get("employeeId")).longValue();
        Date day = (Date) params.get("queryDate");
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject d : Store.list("wtss_daydetail")) {
            Date date = d.getDate("date");
            if (d.getLong("employee") == employeeId && date != null && day != null && DateUtils.isSameDay(date, day)) {
                result.add(stat(d.getLong("element"), d.getBigDecimal("value")));
            }
        }
        return result;
    }

    public static List<Map<String, Object>> getPeriodSummary(Map<String, Object> params) {
        long employeeId = ((Number) params.get("employeeId")).longValue();
        Object period = params.get("perAttPeriodId");
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject s : Store.list("wtss_periodsummary")) {
            if (s.getLong("employee") == employeeId && String.valueOf(s.getLong("perattperiod")).equals(String.valueOf(period))) {
                result.add(stat(s.getLong("element"), s.getBigDecimal("value")));
            }
        }
        return result;
    }

    public static List<Map<String, Object>> getQuotaStats(Map<String, Object> params) {
        long employeeId = ((Number) params.get("employeeId")).longValue();
        int year = ((Number) params.get("year")).intValue();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, Calendar.JANUARY, 1);
        Date start = c.getTime();
        c.set(year, Calendar.DECEMBER, 31);
        Date end = c.getTime();
        List<Long> files = new ArrayList<>();
        for (DynamicObject file : Store.list("wtbs_attfile")) {
            if (file.getLong("employee") == employeeId) {
                files.add(file.getLong("boid"));
            }
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject item : queryTimeTrackingElement("3")) {
            BigDecimal sum = BigDecimal.ZERO;
            for (DynamicObject quota : Store.list("wtp_quotadetail")) {
                if (files.contains(quota.getLong("attfile")) && quota.getLong("qttype") == item.getLong("qttype")
                        && IAttFileQueryService.overlaps(quota.getDate("startdate"), quota.getDate("enddate"), start, end)) {
                    BigDecimal v = quota.getBigDecimal("usablevalue");
                    sum = v == null ? sum : sum.add(v);
                }
            }
            result.add(stat(item.getLong("id"), sum));
        }
        return result;
    }

    private static Map<String, Object> stat(long sourceId, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("sourceId", sourceId);
        m.put("stats", value);
        return m;
    }
}

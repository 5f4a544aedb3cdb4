// Stand-in for the host platform: the leave quota service. Quota types are wtp_qttype records
// (name, unit code "D" or "H"); quotas are wtp_quotadetail records (attfile = attendance file boid,
// qttype, startdate, enddate, ownvalue, usablevalue).
package kd.bos.host.remote.wtp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.host.remote.wtbs.IAttFileQueryService;

public final class IQTService {
    private IQTService() {
    }

    /** Per quota type asked for: own and usable values summed over the file's quotas overlapping the range. */
    public static Map<Long, Map<String, Object>> queryUsableQuota(Map<String, Object> params) {
        long boId = ((Number) params.get("attFileBoId")).longValue();
        Collection<?> types = (Collection<?>) params.get("qtTypeIdList");
        Map<Long, Map<String, Object>> result = new LinkedHashMap<>();
        for (DynamicObject quota : Store.list("wtp_quotadetail")) {
            long type = quota.getLong("qttype");
            if (quota.getLong("attfile") != boId || !contains(types, type) || !IAttFileQueryService.overlaps(
                    quota.getDate("startdate"), quota.getDate("enddate"), (Date) params.get("startDate"), (Date) params.get("endDate"))) {
                continue;
            }
            Map<String, Object> sums = result.computeIfAbsent(type, k -> {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("ownvalue", BigDecimal.ZERO);
                m.put("usablevalue", BigDecimal.ZERO);
                DynamicObject qtType = Store.find("wtp_qttype", k);
                m.put("unit", qtType == null ? null : qtType.getString("unit"));
                return m;
            });
            sums.put("ownvalue", ((BigDecimal) sums.get("ownvalue")).add(value(quota, "ownvalue")));
            sums.put("usablevalue", ((BigDecimal) sums.get("usablevalue")).add(value(quota, "usablevalue")));
        }
        return result;
    }

    public static List<Map<String, Object>> queryQuotaType(Map<String, Object> params) {
        Collection<?> ids = (Collection<?>) params.get("quotaIdList");
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject type : Store.list("wtp_qttype")) {
            if (ids == null || contains(ids, type.getLong("id"))) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", type.getLong("id"));
                m.put("name", type.getString("name"));
                m.put("unit", type.getString("unit"));
                result.add(m);
            }
        }
        return result;
    }

    static boolean contains(Collection<?> ids, long id) {
        for (Object o : ids) {
            if (o != null && String.valueOf(o).equals(String.valueOf(id))) {
                return true;
            }
        }
        return false;
    }

    static BigDecimal value(DynamicObject record, String name) {
        BigDecimal v = record.getBigDecimal(name);
        return v == null ? BigDecimal.ZERO : v;
    }
}

// Stand-in for the host platform: the charge person service of the HR master data app, answering
// from hrpi_chargeperson (adminorg, employee, startdate, enddate).
package kd.bos.host.remote.hrpi;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Values;
import kd.bos.host.remote.Records;

public final class IHRPIEmpSupRelService {
    private IHRPIEmpSupRelService() {
    }

    /** hrpi_chargeperson records of the orgs valid on the date, per org id. */
    public static Map<Long, List<Map<String, Object>>> queryChargePersonByOrgId(Object orgIds, Date date) {
        List<Long> ids = Records.toLongList(orgIds);
        Map<Long, List<Map<String, Object>>> result = new LinkedHashMap<>();
        for (DynamicObject record : Records.list("hrpi_chargeperson", r -> ids.contains(Values.toLong(r.get("adminorg")))
                && validOn(r, date))) {
            result.computeIfAbsent(Values.toLong(record.get("adminorg")), k -> new ArrayList<>())
                .add(Records.flatten(record, false));
        }
        return result;
    }

    private static boolean validOn(DynamicObject record, Date date) {
        if (date == null) {
            return true;
        }
        Object start = record.get("startdate");
        Object end = record.get("enddate");
        return (start == null || Values.compare(start, date) <= 0) && (end == null || Values.compare(end, date) >= 0);
    }
}

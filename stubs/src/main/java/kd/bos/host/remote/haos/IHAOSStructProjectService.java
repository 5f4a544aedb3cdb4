// Stand-in for the host platform: the org structure service of the org app, answering from
// haos_adminorgstruct (adminorg, structproject, iscurrentdata, structlongnumber).
package kd.bos.host.remote.haos;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Values;
import kd.bos.host.remote.Records;

public final class IHAOSStructProjectService {
    private IHAOSStructProjectService() {
    }

    /** haos_adminorgstruct records of the orgs in the structure project, keyed by org id text. */
    public static Map<String, Map<String, Object>> queryStructInfoByProId(Object orgIds, Date date, Object projectId,
            Boolean currentOnly) {
        List<Long> ids = Records.toLongList(orgIds);
        boolean current = Boolean.TRUE.equals(currentOnly);
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        for (DynamicObject record : Records.list("haos_adminorgstruct", r -> ids.contains(Values.toLong(r.get("adminorg")))
                && (projectId == null || r.get("structproject") == null
                || Values.toLong(r.get("structproject")) == Values.toLong(projectId))
                && (!current || r.get("iscurrentdata") == null || Values.toBool(r.get("iscurrentdata"))))) {
            result.put(String.valueOf(Values.toLong(record.get("adminorg"))), Records.flatten(record, false));
        }
        return result;
    }
}

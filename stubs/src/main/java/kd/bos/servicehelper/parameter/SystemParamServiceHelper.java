// Stand-in for the host platform: application parameters, from the seed section "params" and the store entity bos_appparameter.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.host.Seed;
import kd.bos.host.Store;
import kd.bos.host.Values;

/**
 * The parameters of an app for an org, later sources winning key by key:
 * <ol>
 * <li>seed "params": {"APPID": {"key": value, ..., "orgs": {"ORGID": {"key": value}}}}: the app's
 * keys, then those of the org;</li>
 * <li>bos_appparameter records (appid, orgid, data: a JSON object as text): the record with orgid 0,
 * then the org's own.</li>
 * </ol>
 */
public final class SystemParamServiceHelper {

    private SystemParamServiceHelper() {
    }

    public static Map<String, Object> loadAppParameterFromCache(AppParam appParam) {
        Map<String, Object> params = new HashMap<>(16);
        String appId = appParam.getAppId();
        String orgId = String.valueOf(appParam.getOrgId());
        JSONObject app = Seed.section("params").getJSONObject(appId);
        if (app != null) {
            for (Map.Entry<String, Object> entry : app.entrySet()) {
                if (!"orgs".equals(entry.getKey())) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
            JSONObject orgs = app.getJSONObject("orgs");
            JSONObject org = orgs == null ? null : orgs.getJSONObject(orgId);
            if (org != null) {
                params.putAll(org);
            }
        }
        DynamicObject common = null;
        DynamicObject own = null;
        for (DynamicObject record : Store.list("bos_appparameter")) {
            if (!appId.equals(Values.str(record.get("appid")))) {
                continue;
            }
            long recordOrg = Values.toLong(record.get("orgid"));
            if (recordOrg == 0L) {
                common = record;
            } else if (recordOrg == appParam.getOrgId()) {
                own = record;
            }
        }
        putData(params, common);
        putData(params, own);
        return params;
    }

    private static void putData(Map<String, Object> params, DynamicObject record) {
        if (record == null) {
            return;
        }
        String data = Values.str(record.get("data"));
        if (data != null && !data.trim().isEmpty()) {
            params.putAll(JSON.parseObject(data));
        }
    }
}

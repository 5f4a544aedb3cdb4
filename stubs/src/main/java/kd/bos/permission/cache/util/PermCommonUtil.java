// Stand-in for the host platform: per-entity permission settings, from the seed section "perm" (entities).
package kd.bos.permission.cache.util;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Seed;

public class PermCommonUtil {

    private static JSONObject entity(String entityId) {
        JSONObject entities = Seed.section("perm").getJSONObject("entities");
        JSONObject conf = entities == null || entityId == null ? null : entities.getJSONObject(entityId);
        return conf == null ? new JSONObject() : conf;
    }

    public static List<String> getAllCheckPermAppIds(String entityId) {
        JSONArray apps = entity(entityId).getJSONArray("checkApps");
        return apps == null ? new ArrayList<>() : apps.toJavaList(String.class);
    }

    public static String getCheckPermDimObjFieldKey(String entityId) {
        return entity(entityId).getString("dimField");
    }
}

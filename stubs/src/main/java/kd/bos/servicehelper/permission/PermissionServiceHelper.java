// Stand-in for the host platform: user permissions, answered from the seed section "perm".
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Seed;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

/**
 * Seed "perm": {"users": {"<userId>": {"admin": bool, "allOrgs": bool, "orgs": [ids], "apps": [appIds],
 * "perms": [{"app": appId or absent (any), "entity": number, "view": bool, "items": [permItemId or "*"]}],
 * "dataRules": [{"app", "entity", "property", "cp", "value"}]}}, "roles": {"<roleNumber>": {"users": [ids]}}}.
 */
public class PermissionServiceHelper {

    private static JSONObject user(long userId) {
        JSONObject users = Seed.section("perm").getJSONObject("users");
        JSONObject user = users == null ? null : users.getJSONObject(String.valueOf(userId));
        return user == null ? new JSONObject() : user;
    }

    private static List<Long> longs(JSONArray array) {
        List<Long> result = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                Long value = array.getLong(i);
                if (value != null && !result.contains(value)) {
                    result.add(value);
                }
            }
        }
        return result;
    }

    public static HasPermOrgResult getUserHasPermOrgs(long userId, boolean includeDisabled) {
        JSONObject user = user(userId);
        boolean all = user.getBooleanValue("admin") || user.getBooleanValue("allOrgs");
        return new HasPermOrgResult(all, all ? new ArrayList<>() : longs(user.getJSONArray("orgs")));
    }

    public static List<String> getUserBizApps(long userId) {
        JSONArray apps = user(userId).getJSONArray("apps");
        return apps == null ? new ArrayList<>() : apps.toJavaList(String.class);
    }

    private static boolean appMatches(JSONObject entry, String appId) {
        String app = entry.getString("app");
        return appId == null || app == null || app.isEmpty() || app.equals(appId);
    }

    /** Whether an admin user, or one of the user's perms for the entity and app that passes the test. */
    private static boolean granted(long userId, String appId, String entityId, Predicate<JSONObject> test) {
        JSONObject user = user(userId);
        if (user.getBooleanValue("admin")) {
            return true;
        }
        JSONArray perms = user.getJSONArray("perms");
        for (int i = 0; perms != null && i < perms.size(); i++) {
            JSONObject entry = perms.getJSONObject(i);
            if (entry.getString("entity") != null && entry.getString("entity").equals(entityId) && appMatches(entry, appId)
                    && test.test(entry)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasViewPermission(long userId, String appId, String entityId) {
        return granted(userId, appId, entityId, entry -> entry.getBooleanValue("view")
                || (entry.getJSONArray("items") != null && entry.getJSONArray("items").contains("*")));
    }

    public static boolean checkPermission(long userId, String appId, String entityId, String permItemId) {
        return granted(userId, appId, entityId, entry -> entry.getJSONArray("items") != null
                && (entry.getJSONArray("items").contains("*") || entry.getJSONArray("items").contains(permItemId)));
    }

    /** The user's data rules for the app and entity joined with "and"; null when the user has none. */
    public static QFilter getDataRule(long userId, String appId, String entityId, String permItemId) {
        JSONArray rules = user(userId).getJSONArray("dataRules");
        QFilter result = null;
        for (int i = 0; rules != null && i < rules.size(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            if (entityId != null && entityId.equals(rule.getString("entity")) && appMatches(rule, appId)) {
                QFilter filter = new QFilter(rule.getString("property"), rule.getString("cp"), rule.get("value"));
                result = result == null ? filter : result.and(filter);
            }
        }
        return result;
    }

    public static List<Long> getUsersByRoleNum(String roleNumber) {
        JSONObject roles = Seed.section("perm").getJSONObject("roles");
        JSONObject role = roles == null || roleNumber == null ? null : roles.getJSONObject(roleNumber.trim());
        return role == null ? new ArrayList<>() : longs(role.getJSONArray("users"));
    }
}

// Stand-in for the host platform: HR admin-org permissions and permission dimensions, from the seed section "perm".
package kd.sdk.hr.hbp.business.helper.permission;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Seed;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * Admin orgs: the user's "entityOrgs": {"<entity>": [ids] or {"<propKey>": [ids]}} narrows the user's
 * "orgs" for one entity (and field); otherwise the user's org permission applies. Dimensions:
 * "entities": {"<entity>": {"dimensions": {"<propKey>": {...}}}}.
 */
public class HRPermissionServiceHelper {

    public static AuthorizedOrgResult getUserAdminOrgs(long userId, String appId, String entityNumber,
            String permItemId, String propKey, Map<String, Object> customParams) {
        HasPermOrgResult orgs = PermissionServiceHelper.getUserHasPermOrgs(userId, false);
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        List<Long> ids = entityOrgs(userId, entityNumber, propKey);
        if (ids == null) {
            result.setHasAllOrgPerm(orgs.hasAllOrgPerm());
            ids = orgs.hasAllOrgPerm() ? new ArrayList<>() : orgs.getHasPermOrgs();
        } else {
            result.setHasAllOrgPerm(false);
        }
        if (!PermissionServiceHelper.checkPermission(userId, appId, entityNumber, permItemId)
                && !PermissionServiceHelper.hasViewPermission(userId, appId, entityNumber)) {
            result.setHasAllOrgPerm(false);
            ids = new ArrayList<>();
        }
        result.setHasPermOrgs(new ArrayList<>(ids));
        return result;
    }

    public static AuthorizedOrgResult getUserAdminOrgsF7(long userId, String appId, String entityNumber,
            String permItemId, String propKey, Map<String, Object> customParams) {
        return getUserAdminOrgs(userId, appId, entityNumber, permItemId, propKey, customParams);
    }

    private static List<Long> entityOrgs(long userId, String entityNumber, String propKey) {
        JSONObject users = Seed.section("perm").getJSONObject("users");
        JSONObject user = users == null ? null : users.getJSONObject(String.valueOf(userId));
        Object conf = user == null || user.getJSONObject("entityOrgs") == null || entityNumber == null
                ? null : user.getJSONObject("entityOrgs").get(entityNumber);
        if (conf instanceof JSONObject) {
            conf = propKey == null ? null : ((JSONObject) conf).get(propKey);
        }
        if (!(conf instanceof JSONArray)) {
            return null;
        }
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < ((JSONArray) conf).size(); i++) {
            ids.add(((JSONArray) conf).getLong(i));
        }
        return ids;
    }

    public static Map<String, Map<String, Object>> getPropDimensionMappingByEntity(String entityNumber) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        JSONObject entities = Seed.section("perm").getJSONObject("entities");
        JSONObject conf = entities == null || entityNumber == null ? null : entities.getJSONObject(entityNumber);
        JSONObject dims = conf == null ? null : conf.getJSONObject("dimensions");
        if (dims != null) {
            for (String key : dims.keySet()) {
                JSONObject dim = dims.getJSONObject(key);
                result.put(key, dim == null ? new LinkedHashMap<>() : new LinkedHashMap<>(dim));
            }
        }
        return result;
    }
}

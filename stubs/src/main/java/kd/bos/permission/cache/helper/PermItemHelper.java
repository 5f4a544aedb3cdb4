// Stand-in for the host platform: permission item names, from the seed section "perm" (permItems).
package kd.bos.permission.cache.helper;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Seed;

public class PermItemHelper {

    public static String getPermItemNameById(String permItemId) {
        JSONObject items = Seed.section("perm").getJSONObject("permItems");
        String name = items == null ? null : items.getString(permItemId);
        return name == null ? permItemId : name;
    }
}

// Stand-in for the host platform: user formats and time zones from the seed section "inte":
// {"sysTimeZone": "Asia/Shanghai", "users": {"<userId>": {"dateFormat": "yyyy/MM/dd",
//  "timeFormat": "HH:mm:ss", "timeZone": "Europe/Paris", "locale": "zh_CN"}}}.
package kd.bos.inte.service;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Seed;
import kd.bos.host.Store;
import kd.bos.inte.api.IInteService;

public class InteServiceImpl implements IInteService {

    private static JSONObject user(long userId) {
        JSONObject users = Seed.section("inte").getJSONObject("users");
        JSONObject u = users == null ? null : users.getJSONObject(String.valueOf(userId));
        return u == null ? new JSONObject() : u;
    }

    @Override
    public Map<String, Object> getUserFormat(long userId) {
        JSONObject u = user(userId);
        Map<String, Object> format = new LinkedHashMap<>();
        Map<String, Object> time = new LinkedHashMap<>();
        if (u.getString("timeFormat") != null) {
            time.put("timeFormat", u.getString("timeFormat"));
        }
        format.put("timeFormat", time);
        format.put("dateFormat", u.getString("dateFormat"));
        format.put("locale", u.getString("locale"));
        return format;
    }

    @Override
    public Map<String, Object> getUserFormFormat(long userId) {
        return getUserFormat(userId);
    }

    private static DynamicObject zone(String id) {
        if (id == null) {
            return null;
        }
        DynamicObject tz = Store.create("inte_timezone");
        tz.set("number", id);
        tz.set("name", java.util.TimeZone.getTimeZone(id).getDisplayName());
        return tz;
    }

    @Override
    public DynamicObject getUserTimezone(long userId) {
        return zone(user(userId).getString("timeZone"));
    }

    @Override
    public DynamicObject getSysTimezone() {
        String sys = Seed.section("inte").getString("sysTimeZone");
        return zone(sys == null ? Seed.section("context").getString("timeZone") : sys);
    }
}

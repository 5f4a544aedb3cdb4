// Stand-in for the host platform: numbers from code rules (prefix and a running serial).
package kd.bos.servicehelper.coderule;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Seed;
import kd.bos.host.Store;

/**
 * The rule of an entity comes from the seed section "coderule": {"ENTITY": {"prefix": "DS",
 * "length": 4}}. Without one the prefix is the entity number's part after its first "_", upper
 * case, and the serial has 6 digits. The serial continues after the highest number with that
 * prefix already held by records of the entity and of the data's own entity.
 */
public final class CodeRuleServiceHelper {

    private static final Map<String, Long> LAST = new HashMap<>();
    private static Object seededFrom;

    private CodeRuleServiceHelper() {
    }

    public static synchronized String getNumber(String entityNumber, DynamicObject data, String orgId) {
        if (seededFrom != Seed.all()) {
            LAST.clear();
            seededFrom = Seed.all();
        }
        JSONObject rule = Seed.section("coderule").getJSONObject(entityNumber);
        String prefix = rule != null && rule.getString("prefix") != null ? rule.getString("prefix")
                : defaultPrefix(entityNumber);
        int length = rule != null && rule.getIntValue("length") > 0 ? rule.getIntValue("length") : 6;
        Long last = LAST.get(entityNumber);
        if (last == null) {
            last = Math.max(highest(entityNumber, prefix),
                    data == null ? 0L : highest(data.getDataEntityType().getName(), prefix));
        }
        long next = last + 1;
        LAST.put(entityNumber, next);
        String serial = String.valueOf(next);
        StringBuilder number = new StringBuilder(prefix);
        for (int i = serial.length(); i < length; i++) {
            number.append('0');
        }
        return number.append(serial).toString();
    }

    private static String defaultPrefix(String entityNumber) {
        int at = entityNumber.indexOf('_');
        return (at >= 0 ? entityNumber.substring(at + 1) : entityNumber).toUpperCase();
    }

    private static long highest(String entityNumber, String prefix) {
        long highest = 0L;
        for (DynamicObject record : Store.list(entityNumber)) {
            Object number = record.containsProperty("number") ? record.get("number") : null;
            String text = number == null ? "" : number.toString();
            if (text.startsWith(prefix) && text.length() > prefix.length()
                    && text.substring(prefix.length()).matches("\\d{1,18}")) {
                highest = Math.max(highest, Long.parseLong(text.substring(prefix.length())));
            }
        }
        return highest;
    }
}

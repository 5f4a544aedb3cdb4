// Stand-in for the host platform: JSON helpers.
package kd.hr.hbp.common.util;

import com.alibaba.fastjson.JSON;
import java.util.LinkedHashMap;
import java.util.Map;

public class HRJSONUtils {
    private HRJSONUtils() {
    }

    /** A JSON object (as text or as a map) turned into a map; null for null or blank text. */
    public static Map<String, Object> convertJSONObjectToMap(Object json) {
        if (json == null) {
            return null;
        }
        if (json instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) {
                map.put(String.valueOf(e.getKey()), e.getValue());
            }
            return map;
        }
        String text = String.valueOf(json);
        if (text.trim().isEmpty()) {
            return null;
        }
        return new LinkedHashMap<>(JSON.parseObject(text));
    }
}

// Stand-in for the host platform: map helpers.
package kd.hr.hbp.common.util;

import java.util.HashMap;
import java.util.Map;

public class HRMapUtils {
    private HRMapUtils() {
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<>(16);
    }
}

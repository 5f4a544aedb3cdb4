package kd.hrmp.hrobs.common.utils;

import java.util.Collection;
import java.util.Map;

/**
 * Emptiness checks and plain value conversions for loosely typed values (maps, JSON, rows).
 */
public class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            return java.lang.reflect.Array.getLength(obj) == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    public static String getStringValOfObject(Object obj) {
        return obj == null ? "" : String.valueOf(obj);
    }

    public static int getIntValOfObject(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).intValue();
        }
        return isEmpty(obj) ? 0 : Integer.parseInt(String.valueOf(obj).trim());
    }
}

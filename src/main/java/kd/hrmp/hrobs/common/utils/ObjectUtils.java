/*
 * Wraps the platform emptiness check and converts loose values to a string or an int, with null
 * giving "" and an empty value giving 0.
 */
package kd.hrmp.hrobs.common.utils;

/**
 * Emptiness checks and plain value conversions for loosely typed values (maps, JSON, rows).
 */
public class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean isEmpty(Object obj) {
        return kd.bos.dataentity.utils.ObjectUtils.isEmpty(obj);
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
        // Non-numbers are parsed from their trimmed text, so " 12 " gives 12 while "1.5" throws
        // NumberFormatException.
        return isEmpty(obj) ? 0 : Integer.parseInt(String.valueOf(obj).trim());
    }
}

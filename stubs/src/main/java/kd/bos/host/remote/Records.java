// Stand-in for the host platform: record helpers shared by the stand-in services of other applications.
package kd.bos.host.remote;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.host.Store;
import kd.bos.host.Values;

public final class Records {
    private Records() {
    }

    public static List<DynamicObject> list(String entity, Predicate<DynamicObject> test) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject record : Store.list(entity)) {
            if (test.test(record)) {
                result.add(record);
            }
        }
        return result;
    }

    /** The record's properties: references as their id (refAsName false) or as their name with key_id. */
    public static Map<String, Object> flatten(DynamicObject record, boolean refAsName) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : new ArrayList<>(record.values().keySet())) {
            Object value = record.get(key);
            if (value instanceof DynamicObjectCollection) {
                continue;
            }
            if (value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                Object name = plain(ref.get("name"), false);
                if (refAsName) {
                    map.put(key, name);
                    map.put(key + "_id", Values.toLong(ref.getPkValue()));
                } else {
                    map.put(key, Values.toLong(ref.getPkValue()));
                    map.put(key + "_name", name);
                }
            } else {
                map.put(key, plain(value, refAsName));
            }
        }
        return map;
    }

    public static Object plain(Object value, boolean refAsName) {
        if (value instanceof ILocaleString) {
            return value.toString();
        }
        if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            return refAsName ? plain(ref.get("name"), false) : Values.toLong(ref.getPkValue());
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> asMap(Object value) {
        if (value instanceof Map) {
            return (Map<String, Object>) value;
        }
        return new LinkedHashMap<>();
    }

    public static List<Long> toLongList(Object value) {
        List<Long> result = new ArrayList<>();
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                result.add(Values.toLong(item));
            }
        } else if (value instanceof Object[]) {
            for (Object item : (Object[]) value) {
                result.add(Values.toLong(item));
            }
        } else if (value != null) {
            result.add(Values.toLong(value));
        }
        return result;
    }

    /** A reply {success, data[, message]}. */
    public static Map<String, Object> wrap(boolean success, Object data, String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", success);
        result.put("data", data);
        if (message != null) {
            result.put("message", message);
        }
        return result;
    }
}

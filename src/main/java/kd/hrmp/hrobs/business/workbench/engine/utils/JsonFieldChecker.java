/*
 * Decides whether a dotted key path in a fastjson object ends at a missing or empty value,
 * returning true for "missing or empty". checkNestedKey walks the path one segment per call. It
 * hands arrays to checkNestedArray, which either indexes a numeric segment or accepts any element
 * that holds a non-empty value. Paths of the form filter.globalFilterField.x are diverted to
 * checkFilterGlobalFilterField. checkObjectForKey and arrayContainsNonEmptyTargetKey call each
 * other to search for a key name anywhere in the tree, and isEmptyValue defines emptiness for all
 * of these methods.
 */
package kd.hrmp.hrobs.business.workbench.engine.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

/**
 * JSON字段检查工具类
 * 支持嵌套JSON的按层key解析 + 空值判定
 * 数组操作：支持下标访问，也支持不带下标的通用key查询
 * <p>
 * 特殊处理：传入的key为 filter.globalFilterField.xxx（或 filter.globalFilterField.key1.key2）时：
 * - 遍历filter数组，找到 globalFilter=true 且 paramName 等于 xxx（或 key1.key2）的filterItem
 * - 校验该filterItem的globalFilterField是否为空
 */
public class JsonFieldChecker {

    /**
     * 私有构造函数，防止实例化
     */
    private JsonFieldChecker() {
    }

    /**
     * 嵌套路径校验
     * 验证字段路径中最后一级属性的值是否有效
     * 注意：不校验路径中间层是否存在，只校验最后一级属性值是否为空
     * 支持数组下标访问，例如："addr.0.name" 或 "list.1"
     *
     * @param jsonObject 被校验的JSON对象
     * @param keyArray   字段路径数组
     * @param i          当前递归深度，用于判断是否为最后一级
     * @return true=属性不存在或属性值为空
     */
    public static boolean checkNestedKey(JSONObject jsonObject, String[] keyArray, int i) {
        // 路径遍历完结，返回不存在
        if (jsonObject == null || i >= keyArray.length) {
            // keyArray holds the path segments, for example {"addr","0","name"}. A null object or
            // running past the last segment counts as missing.
            return true;
        }

        String key = keyArray[i];

        // 检查当前层是否包含该键
        if (!jsonObject.containsKey(key)) {
            return true;
        }

        Object value = jsonObject.get(key);

        // 特殊处理：当处理到 filter.globalFilterField 的结构时，检查其下的字段
        if ("filter".equals(key) && i + 2 < keyArray.length && "globalFilterField".equals(keyArray[i + 1])) {
            return checkFilterGlobalFilterField(jsonObject, keyArray, i);
        }

        // 处理最后一级属性
        if (i == keyArray.length - 1) {
            // 直接校验值是否为空
            return isEmptyValue(value);
        }

        // 不是最后一级属性，进入下一层递归
        if (value instanceof JSONObject) {
            // 当前值为JSON对象，进入下一层递归
            return checkNestedKey((JSONObject) value, keyArray, i + 1);
        }

        // 处理数组情况
        if (value instanceof JSONArray) {
            // i still points at the array's own key, and checkNestedArray reads the following
            // segment.
            return checkNestedArray((JSONArray) value, keyArray, i);
        }

        // 路径中间的属性为字符串或其他类型，不能继续递归
        // 根据不需要校验中间层的要求，这里返回true（不存在/不满足条件）
        return true;
    }

    /**
     * 处理数组的嵌套校验
     * 校验数组中所有元素路径中最后一级属性的值
     *
     * @param jsonArray 被校验的JSON数组
     * @param keyArray  字段路径数组
     * @param i         当前递归深度，表示当前处理的是数组的键（i是数组的key）
     * @return true=不存在或为空；false=存在非空值
     */
    private static boolean checkNestedArray(JSONArray jsonArray, String[] keyArray, int i) {
        // 获取用于遍历数组的下一个键
        String nextKey = keyArray[i + 1];

        // 首先检查接下来的键是否为数组索引
        if (isNumericIndex(nextKey)) {
            // For "addr.0.name" with addr = [{name:"x"}], index 0 selects the object and the walk
            // resumes at "name", giving false because "x" is not empty.
            int index = Integer.parseInt(nextKey);
            if (index >= 0 && index < jsonArray.size()) {
                // An index at or beyond the array size counts as missing.
                Object item = jsonArray.get(index);
                if (item instanceof JSONObject) {
                    // 当前元素为JSON对象，继续递归
                    return (i + 2 < keyArray.length) ? checkNestedKey((JSONObject) item, keyArray, i + 2) : isEmptyValue(item);
                } else {
                    // 当前元素为基本类型，检查是否为空值
                    return isEmptyValue(item);
                }
            } else {
                // 索引越界，不存在，不满足条件
                return true;
            }
        }

        // 接下来的键不是数组索引，遍历数组中的所有JSON对象
        for (Object item : jsonArray) {
            // A non-numeric segment is looked up in every object element, and one non-empty hit is
            // enough. For list.name over [{}, {name:""}, {name:"a"}] the result is false.
            if (item instanceof JSONObject) {
                JSONObject objItem = (JSONObject) item;
                // 只要有一个元素中包含该键且值非空，就返回false
                if (objItem.containsKey(nextKey)) {
                    // The recursion restarts at i + 1 so that nextKey is looked up inside the
                    // element itself.
                    if (!checkNestedKey(objItem, keyArray, i + 1)) {
                        return false;
                    }
                }
            }
            // 非JSON对象元素跳过
        }
        // 所有元素都不包含该键或值为空
        return true;
    }

    /**
     * 判断是否为数字索引
     *
     * @param str 字符串
     * @return true如果是数字索引
     */
    public static boolean isNumericIndex(String str) {
        // Only non-empty all-digit strings count as indexes, so "-1" is treated as an ordinary
        // key.
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 处理 filter.globalFilterField 的特殊校验逻辑
     * 识别需要的filterItem，然后检查它的globalFilterField
     *
     * @param jsonObject 当前JSON对象
     * @param keyArray   完整的字段路径数组
     * @param i          当前处理的键索引（必须指向"filter"）
     * @return true=不存在/不满足条件
     */
    private static boolean checkFilterGlobalFilterField(JSONObject jsonObject, String[] keyArray, int i) {
        // 确保当前键是filter，且下一个键是globalFilterField
        if (i + 2 >= keyArray.length || !"filter".equals(keyArray[i]) || !"globalFilterField".equals(keyArray[i + 1])) {
            return true;
        }

        // 获取globalFilterField子路径（从i+2到末尾）,拼接
        String[] globalFilterFieldArray = Arrays.copyOfRange(keyArray, i + 2, keyArray.length);
        String globalFilterFieldPath = String.join(".", globalFilterFieldArray);

        Object filterValue = jsonObject.get("filter");
        if (!(filterValue instanceof JSONArray)) {
            return true;
        }

        // 遍历filter数组，找到符合条件的filterItem
        JSONArray filterArray = (JSONArray) filterValue;
        if (filterArray.isEmpty()) {
            return true;
        }
        // The first item with globalFilter true and a matching paramName decides the result; later
        // matches are ignored.
        for (Object filterItem : filterArray) {
            if (!(filterItem instanceof JSONObject)) {
                continue;
            }
            JSONObject filterObj = (JSONObject) filterItem;
            // 只处理 globalFilter=true 的filterItem
            if (!filterObj.getBooleanValue("globalFilter")) {
                continue;
            }
            // paramName 需与子路径一致
            if (!globalFilterFieldPath.equals(filterObj.getString("paramName"))) {
                continue;
            }

            if (!filterObj.containsKey("globalFilterField")) {
                return true;
            }
            Object globalFilterFieldValue = filterObj.get("globalFilterField");
            return isEmptyValue(globalFilterFieldValue);
        }

        // When no item matches the path, the result is false, meaning "present and non-empty",
        // unlike the other miss cases that return true.
        return false;
    }

    /**
     * 递归检查对象中指定名称的key的值是否为空
     *
     * @param jsonObject 被检查的JSON对象
     * @param startKey   查询key名称
     * @return true=不存在指定key或其值为空
     */
    public static boolean checkObjectForKey(JSONObject jsonObject, String startKey) {
        if (jsonObject == null) {
            return true;
        }

        // 检查当前对象是否包含目标key
        if (jsonObject.containsKey(startKey)) {
            // 已找到目标key，校验其值是否为空
            // 这一层找到的key可能为null， "", 空对象，空数组等
            return isEmptyValue(jsonObject.get(startKey));
        }

        // 遍历所有键值对
        for (String key : jsonObject.keySet()) {
            // The key is absent at this level, so every nested object and array is searched, and
            // any non-empty occurrence returns false. A key found at the current level decides the
            // result without looking deeper.
            Object value = jsonObject.get(key);

            if (value instanceof JSONObject) {
                // 递归检查子对象
                if (!checkObjectForKey((JSONObject) value, startKey)) {
                    // 子对象中存在非空目标key，不满足条件
                    return false;
                }
            } else if (value instanceof JSONArray) {
                // 递归检查数组
                if (arrayContainsNonEmptyTargetKey((JSONArray) value, startKey)) {
                    // 数组中存在非空目标key，不满足条件
                    return false;
                }
            }
        }

        // 所有检查完成后，都满足空值条件
        return true;
    }

    /**
     * 检查数组中是否存在非空的目标key
     */
    public static boolean arrayContainsNonEmptyTargetKey(JSONArray array, String targetKey) {
        // The result has the opposite sense of checkObjectForKey: true means a non-empty
        // occurrence exists. A null or empty array gives false.
        if (array == null || array.isEmpty()) {
            return false;
        }

        for (Object item : array) {
            if (item instanceof JSONObject) {
                // 递归检查，如果不满足条件（即存在非空目标key）则返回true
                if (!checkObjectForKey((JSONObject) item, targetKey)) {
                    return true;
                }
            } else if (item instanceof JSONArray) {
                // 递归检查子数组
                if (arrayContainsNonEmptyTargetKey((JSONArray) item, targetKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断对象是否为空值
     *
     * @param value 待检查的对象
     * @return true如果值为空
     */
    public static boolean isEmptyValue(Object value) {
        // Empty means null, "", an empty array, or an object all of whose fields are empty.
        // {"a":"","b":{}} is empty, while {"a":0}, [""] and " " are not.
        if (value == null) {
            return true;
        }

        if (value instanceof String) {
            return ((String) value).isEmpty();
        }

        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            if (json.isEmpty()) {
                return true;
            }
            // 递归检查所有字段
            for (String key : json.keySet()) {
                if (!isEmptyValue(json.get(key))) {
                    return false;
                }
            }
            return true;
        }

        if (value instanceof JSONArray) {
            return ((JSONArray) value).isEmpty();
        }

        // 数字、布尔等其他类型视为非空
        return false;
    }
}

/*
 * Turns loosely typed filter values into lists of id strings: a single selected object or a
 * collection of them (maps, UniversalBO objects or plain values), and fastjson arrays. Null or
 * empty entries are dropped, so the result holds only non-empty strings.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;

import kd.hr.hbp.common.workbench.engine.bo.UniversalBO;

/**
 * 参数解析公共方法.
 * <p>筛选配置的 dataObjectValue 为选中对象（{id, value, label}）的数组，单选时也可能是单个对象。
 */
public final class ParameterResolveHelper {

    private ParameterResolveHelper() {
    }

    /**
     * 从 dataObjectValue 中提取选中对象的 id.
     *
     * @param dataObjectValue 选中对象数组或单个对象
     * @return id 列表，无值时为空列表
     */
    public static List<String> extractIdsFromDataObjectValue(Object dataObjectValue) {
        if (dataObjectValue == null) {
            // The empty list returned for null input is immutable, unlike the ArrayList the other
            // paths return.
            return Collections.emptyList();
        }
        // A lone object is wrapped so single and multi selection share one loop; for example a map
        // {id: 7} gives ["7"], and [7, null] gives ["7"].
        Collection<?> items = dataObjectValue instanceof Collection
                ? (Collection<?>) dataObjectValue : Collections.singletonList(dataObjectValue);
        List<String> ids = new ArrayList<>(items.size());
        for (Object item : items) {
            String id = extractId(item);
            if (id != null && !id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * JSONArray 转为字符串列表，跳过空元素.
     */
    public static List<String> toStringList(JSONArray array) {
        if (array == null) {
            return Collections.emptyList();
        }
        List<String> values = new ArrayList<>(array.size());
        for (Object item : array) {
            if (item != null && !String.valueOf(item).isEmpty()) {
                values.add(String.valueOf(item));
            }
        }
        return values;
    }

    /**
     * Reads a map's id key, a UniversalBO's id or any other value's string form; a null stays null
     * so the caller skips it, and a map without an id key gives null too.
     */
    private static String extractId(Object item) {
        if (item instanceof Map) {
            Object id = ((Map<?, ?>) item).get("id");
            return id == null ? null : String.valueOf(id);
        }
        if (item instanceof UniversalBO) {
            return ((UniversalBO) item).getId();
        }
        return item == null ? null : String.valueOf(item);
    }
}

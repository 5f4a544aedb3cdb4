/*
 * Sends a column-line card's indicators as separate left and right lists instead of a single
 * indicator list, and reuses the default parsing for everything else.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.strategy;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;

/**
 * 柱线图(ColumnLineChart)指标解析策略
 *
 * <p>指标存放在左侧和右侧两个独立字段：
 * <ul>
 *     <li>leftIndicatorSelectedData - 左侧指标列表</li>
 *     <li>rightIndicatorSelectedData - 右侧指标列表</li>
 * </ul>
 * 通过{@link #enrichContent}移除content的indicator字段，并将左右指标分别放入
 * content的leftIndicator和rightIndicator字段。
 */
public class ColumnLineChartPropsParseStrategy extends DefaultCardPropsParseStrategy {

    @Override
    public void enrichContent(Map<String, Object> content, JSONObject props) {
        // 移除默认的indicator字段
        content.remove("indicator");
        // The inherited indicator entry is dropped before the two sides are added, so the message
        // carries only leftIndicator and rightIndicator. An absent side becomes an empty list.
        content.put("leftIndicator", parseIndicatorArray(props, "leftIndicatorSelectedData"));
        content.put("rightIndicator", parseIndicatorArray(props, "rightIndicatorSelectedData"));
    }

    private List<CardDataSetStatisticBO> parseIndicatorArray(JSONObject props, String key) {
        JSONArray array = props.getJSONArray(key);
        // Null and empty arrays both give an empty list without serializing.
        if (array == null || array.isEmpty()) {
            return Collections.emptyList();
        }
        return JSONArray.parseArray(array.toJSONString(), CardDataSetStatisticBO.class);
    }
}

/*
 * Gathers a gauge card's indicators into one statistic list, in this order: the main, dynamic
 * maximum value, dynamic unit and content value arrays. Dimension, filter and permission parsing
 * stay as in the default strategy.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.strategy;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;

import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;

/**
 * 仪表盘(GaugeChart)指标解析策略
 *
 * <p>指标来源包括：
 * <ul>
 *     <li>indicatorSelectedData - 主指标</li>
 *     <li>dynamicMaxValueSelectedData - 动态最大值指标</li>
 *     <li>dynamicUnitSelectedData - 动态单位指标</li>
 *     <li>contentValueSelectedData - 内容指标</li>
 * </ul>
 */
public class GaugeChartPropsParseStrategy extends DefaultCardPropsParseStrategy {

    @Override
    public List<CardDataSetStatisticBO> parseIndicator(JSONObject props) {
        JSONArray indicatorSelectedData = props.getJSONArray("indicatorSelectedData");
        if (indicatorSelectedData == null) {
            // Starting from an empty array lets the extra indicator arrays be collected when there
            // is no main one.
            indicatorSelectedData = new JSONArray();
        }
        indicatorSelectedData = (JSONArray) indicatorSelectedData.clone();
        // 动态最大值指标
        JSONArray dynamicMaxValueSelectedData = props.getJSONArray("dynamicMaxValueSelectedData");
        if (dynamicMaxValueSelectedData != null) {
            indicatorSelectedData.addAll(dynamicMaxValueSelectedData);
        }
        // 动态单位指标
        JSONArray dynamicUnitSelectedData = props.getJSONArray("dynamicUnitSelectedData");
        if (dynamicUnitSelectedData != null) {
            indicatorSelectedData.addAll(dynamicUnitSelectedData);
        }
        // 内容指标
        JSONArray contentValueSelectedData = props.getJSONArray("contentValueSelectedData");
        if (contentValueSelectedData != null) {
            indicatorSelectedData.addAll(contentValueSelectedData);
        }
        // Example: one main indicator, one maximum indicator and no others give a two-element
        // list. Duplicates across arrays are kept, and nothing at all returns an empty list.
        if (indicatorSelectedData.isEmpty()) {
            return Collections.emptyList();
        }
        return JSONArray.parseArray(indicatorSelectedData.toJSONString(), CardDataSetStatisticBO.class);
    }
}

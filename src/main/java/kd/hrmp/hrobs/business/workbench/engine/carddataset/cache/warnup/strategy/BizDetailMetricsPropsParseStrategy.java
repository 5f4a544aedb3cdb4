/*
 * Collects every indicator a business detail metrics card refers to into one flat list and reports
 * no dimensions. Entries are appended after the main indicators in document order: each detail
 * entry's own and dynamic-unit indicators, then each of its comparison entries' field and
 * dynamic-unit indicators. The combined array is converted to statistic objects in one pass, and
 * filter and permission parsing are inherited unchanged.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.strategy;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;

import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDimensionBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;

/**
 * 业务指标明细(BizDetailMetrics)指标解析策略
 *
 * <p>从props中提取指标列表，指标来源包括：
 * <ul>
 *     <li>indicatorSelectedData - 主指标</li>
 *     <li>detailMetrics[].indicatorSelectedData - 明细指标指标本身</li>
 *     <li>detailMetrics[].dynamicUnitSelectedData - 明细指标动态单位指标</li>
 *     <li>detailMetrics[].comparison[].fieldSelectedData - 对比指标</li>
 *     <li>detailMetrics[].comparison[].dynamicUnitSelectedData - 对比指标动态单位指标</li>
 * </ul>
 * 不解析维度。
 */
public class BizDetailMetricsPropsParseStrategy extends DefaultCardPropsParseStrategy {

    @Override
    public List<CardDataSetDimensionBO> parseDimension(JSONObject props) {
        // Dimensions are never sent for this card, whatever the props contain.
        return Collections.emptyList();
    }

    @Override
    public List<CardDataSetStatisticBO> parseIndicator(JSONObject props) {
        // 1. 主指标
        JSONArray indicatorSelectedData = new JSONArray();
        JSONArray mainIndicators = props.getJSONArray("indicatorSelectedData");
        if (mainIndicators != null) {
            // A fresh array lets detail indicators be collected without changing the card's props,
            // even when the card has no main indicator.
            indicatorSelectedData.addAll(mainIndicators);
        }

        // 2. 遍历detailMetrics数组
        JSONArray detailMetrics = props.getJSONArray("detailMetrics");
        if (detailMetrics != null) {
            for (Object item : detailMetrics) {
                // Entries that are not JSON objects are skipped silently, and the same applies to
                // comparison entries below.
                if (item instanceof JSONObject) {
                    JSONObject detailItem = (JSONObject) item;
                    // 明细指标(indicatorSelectedData)
                    appendArray(indicatorSelectedData, detailItem, "indicatorSelectedData");
                    // 明细指标动态单位指标(dynamicUnitSelectedData)
                    appendArray(indicatorSelectedData, detailItem, "dynamicUnitSelectedData");
                    // 3. 遍历对比指标数组comparison
                    JSONArray comparison = detailItem.getJSONArray("comparison");
                    if (comparison != null) {
                        for (Object comparisonItem : comparison) {
                            if (comparisonItem instanceof JSONObject) {
                                JSONObject subItem = (JSONObject) comparisonItem;
                                // 对比指标
                                appendArray(indicatorSelectedData, subItem, "fieldSelectedData");
                                // 对比指标动态单位指标
                                appendArray(indicatorSelectedData, subItem, "dynamicUnitSelectedData");
                            }
                        }
                    }
                }
            }
        }

        // Example: no main array and one detail entry with two indicators gives a list of two.
        // When nothing is found, an empty list is returned instead of parsing.
        if (indicatorSelectedData.isEmpty()) {
            return Collections.emptyList();
        }

        return JSONArray.parseArray(indicatorSelectedData.toJSONString(), CardDataSetStatisticBO.class);
    }

    /**
     * Appends all elements of source's array under key to target and keeps duplicates; a missing
     * key adds nothing.
     */
    private void appendArray(JSONArray target, JSONObject source, String key) {
        JSONArray array = source.getJSONArray(key);
        if (array != null) {
            target.addAll(array);
        }
    }
}

/*
 * Gathers a ring card's indicators into one statistic list, in this order: the main, dynamic
 * maximum value and dynamic unit arrays. Unlike the gauge strategy it does not read content value
 * indicators, and all other parsing is inherited.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.strategy;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;

import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;

/**
 * 环形图(RingChart)指标解析策略
 *
 * <p>指标来源包括：
 * <ul>
 *     <li>indicatorSelectedData - 主指标</li>
 *     <li>dynamicMaxValueSelectedData - 动态最大值指标</li>
 *     <li>dynamicUnitSelectedData - 动态单位指标</li>
 * </ul>
 */
public class RingChartPropsParseStrategy extends DefaultCardPropsParseStrategy {

    @Override
    public List<CardDataSetStatisticBO> parseIndicator(JSONObject props) {
        JSONArray indicatorSelectedData = props.getJSONArray("indicatorSelectedData");
        if (indicatorSelectedData == null) {
            // An empty starting array lets the extra arrays be used even when no main indicator is
            // set.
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
        // Entries are concatenated without removing duplicates, and when all three arrays are
        // missing or empty the result is an empty list.
        if (indicatorSelectedData.isEmpty()) {
            return Collections.emptyList();
        }
        return JSONArray.parseArray(indicatorSelectedData.toJSONString(), CardDataSetStatisticBO.class);
    }
}

/*
 * Fills the selected value of a "number" parameter from one source chosen by the context. The self
 * filter supplies the first configured number item as a whole JSON object. The global filter
 * supplies ids through ParameterResolveHelper. The page-bound path supplies one raw value. Every
 * path leaves an earlier selectedValue in place when its source yields nothing.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.filter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.view.schema.FilterItemBO;
import kd.hr.hbp.common.workbench.engine.view.schema.GlobalFilterConfigBO;

/**
 * 数字参数解析器
 * <p>解析数字类参数，支持从自身筛选、全局筛选和页面绑定参数提取默认值.
 * <p>优先级：页面绑定参数 > 全局筛选参数 > 自身筛选参数
 */
public class NumberParameterResolver implements ParameterResolver {

    @Override
    public boolean supports(String dataType) {
        return "number".equals(dataType);
    }

    @Override
    public void resolve(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        // The page-bound check comes first, then the global filter config, then the card's own
        // filter item. Only one path runs.
        if (context.isBindedPageParamSource()) {
            resolveFromBindedPageParam(paramVO, context);
        } else if (context.isGlobalFilterSource()) {
            resolveFromGlobalFilter(paramVO, context);
        } else {
            resolveFromSelfFilter(paramVO, context);
        }
    }

    /**
     * 从自身筛选配置解析默认值.
     */
    private void resolveFromSelfFilter(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        FilterItemBO filterItem = context.getFilterItem();
        // The filter item must be non-null on this path. A null or empty numberItems array sets
        // nothing.
        JSONArray numberItems = filterItem.getNumberItems();
        if (numberItems != null && !numberItems.isEmpty()) {
            // 取第一个对象作为选中值
            Object firstItem = numberItems.get(0);
            // Only the first element is considered. If it is not a JSONObject, nothing is set and
            // later elements are ignored. For example, [{..}, {..}] gives the first object, while
            // ["5"] gives nothing.
            if (firstItem instanceof JSONObject) {
                // The whole JSONObject, with all its keys, becomes the single element of an
                // immutable list.
                paramVO.setSelectedValue(Collections.singletonList(firstItem));
            }
        }
    }

    /**
     * 从全局筛选配置解析参数值.
     */
    private void resolveFromGlobalFilter(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        GlobalFilterConfigBO gfConfig = context.getGlobalFilterConfig();
        // The global path stores string ids rather than a JSONObject, so selectedValue's element
        // type depends on the source.
        List<String> ids = ParameterResolveHelper.extractIdsFromDataObjectValue(
                (Object) gfConfig.getDataObjectValue());
        if (!ids.isEmpty()) {
            paramVO.setSelectedValue(new ArrayList<>(ids));
        }
    }

    /**
     * 从页面绑定参数解析参数值.
     */
    private void resolveFromBindedPageParam(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        // The page-bound value is stored raw as a one-element immutable list.
        BindedPageParamResolver.resolveBaseTypeValue(paramVO, context);
    }
}

/*
 * Fills the selected values of an "enum" parameter from one source chosen by the context. The self
 * filter supplies its configured enum items as raw objects. The global filter supplies ids through
 * ParameterResolveHelper. The page-bound path supplies one raw value. No path clears a
 * selectedValue set earlier when its source is empty.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.filter;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.view.schema.FilterItemBO;
import kd.hr.hbp.common.workbench.engine.view.schema.GlobalFilterConfigBO;

/**
 * 枚举参数解析器.
 * <p>
 * 解析枚举类参数
 * <p>优先级：页面绑定参数 > 全局筛选参数 > 自身筛选参数
 */
public class EnumParameterResolver implements ParameterResolver {

    @Override
    public boolean supports(String dataType) {
        return "enum".equals(dataType);
    }

    @Override
    public void resolve(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        // Sources are exclusive and are checked page-bound first, then global filter, then self
        // filter.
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
        // The filter item must be non-null here. A null or empty enumItems array sets nothing.
        JSONArray enumItems = filterItem.getEnumItems();
        if (enumItems != null && !enumItems.isEmpty()) {
            // The list is pre-sized to the array length. Null elements are dropped and order is
            // kept, so ["A", null, "B"] gives ["A", "B"].
            List<Object> values = new ArrayList<>(enumItems.size());
            for (Object item : enumItems) {
                if (item != null) {
                    values.add(item);
                }
            }
            if (!values.isEmpty()) {
                // The elements are stored as raw objects from the JSON array. They are not
                // converted to strings.
                paramVO.setSelectedValue(values);
            }
        }
    }

    /**
     * 从全局筛选配置解析参数值.
     */
    private void resolveFromGlobalFilter(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        GlobalFilterConfigBO gfConfig = context.getGlobalFilterConfig();
        // The global path gives string ids, while the self path gives raw enum items. The two can
        // differ in element type.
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

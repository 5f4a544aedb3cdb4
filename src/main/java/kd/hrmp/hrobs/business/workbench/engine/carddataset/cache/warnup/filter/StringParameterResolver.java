/*
 * Fills a string-typed filter parameter's selected value from one of three sources chosen by the
 * context: a bound page parameter, a global filter, or the filter item's own value. Each path
 * writes a selected value only when it finds something, so otherwise the incoming paramVO is left
 * unchanged.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.view.schema.FilterItemBO;
import kd.hr.hbp.common.workbench.engine.view.schema.GlobalFilterConfigBO;

/**
 * 字符串类型参数解析器
 */
public class StringParameterResolver implements ParameterResolver {

    @Override
    public boolean supports(String dataType) {
        // Exact, case-sensitive match, so null or any other spelling is not accepted.
        return "string".equals(dataType);
    }

    @Override
    public void resolve(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        // The bound page parameter check runs first, so it takes precedence when the context
        // reports more than one source.
        if (context.isBindedPageParamSource()) {
            resolveFromBindedPageParam(paramVO, context);
        } else if (context.isGlobalFilterSource()) {
            resolveFromGlobalFilter(paramVO, context);
        } else {
            resolveFromSelfFilter(paramVO, context);
        }
    }

    /**
     * 从自身filter的otherDataTypeValue取值
     */
    private void resolveFromSelfFilter(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        FilterItemBO filterItem = context.getFilterItem();
        String otherValue = filterItem.getOtherDataTypeValue();
        // Null and empty strings leave the selected value untouched, while a non-empty value
        // becomes a one-element list.
        if (otherValue != null && !otherValue.isEmpty()) {
            paramVO.setSelectedValue(Collections.singletonList(otherValue));
        }
    }

    /**
     * 从全局过滤器提取值
     */
    private void resolveFromGlobalFilter(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        GlobalFilterConfigBO gfConfig = context.getGlobalFilterConfig();
        List<String> ids = ParameterResolveHelper.extractIdsFromDataObjectValue((Object) gfConfig.getDataObjectValue());
        if (!ids.isEmpty()) {
            // Copies the ids into a new list, so the parameter does not hold the helper's returned
            // list.
            paramVO.setSelectedValue(new ArrayList<>(ids));
        }
    }

    /**
     * 从页面参数绑定提取值
     */
    private void resolveFromBindedPageParam(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        BindedPageParamResolver.resolveBaseTypeValue(paramVO, context);
    }

}

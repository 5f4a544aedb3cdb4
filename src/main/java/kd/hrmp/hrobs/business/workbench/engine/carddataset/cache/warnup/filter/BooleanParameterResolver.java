/*
 * Fills the selected value of a "boolean" parameter from one source chosen by the context. The
 * self filter supplies a single text value. The global filter supplies ids through
 * ParameterResolveHelper. The page-bound path supplies one raw value. An empty source leaves any
 * earlier selectedValue in place.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.view.schema.FilterItemBO;
import kd.hr.hbp.common.workbench.engine.view.schema.GlobalFilterConfigBO;

/**
 * 布尔参数解析器.
 * <p>
 * 解析布尔类型参数
 * <p>优先级：页面绑定参数 > 全局筛选参数 > 自身筛选参数
 */
public class BooleanParameterResolver implements ParameterResolver {

    @Override
    public boolean supports(String dataType) {
        return "boolean".equals(dataType);
    }

    @Override
    public void resolve(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        // Page-bound input takes precedence over the global filter, which takes precedence over
        // the card's own filter. Only one source is used.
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
        // The boolean default comes from otherDataTypeValue and is stored as text, for example
        // "true". A null or empty value sets nothing. The filter item itself must be non-null on
        // this path.
        String otherValue = filterItem.getOtherDataTypeValue();
        if (otherValue != null && !otherValue.isEmpty()) {
            paramVO.setSelectedValue(Collections.singletonList(otherValue));
        }
    }

    /**
     * 从全局筛选配置解析参数值.
     */
    private void resolveFromGlobalFilter(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        GlobalFilterConfigBO gfConfig = context.getGlobalFilterConfig();
        // The global path reuses the id extraction the id-based types use. Whatever it returns is
        // stored as strings, not as Boolean objects.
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
        // The page-bound value is stored raw as a one-element list. A string or a Boolean from the
        // page arrives unchanged.
        BindedPageParamResolver.resolveBaseTypeValue(paramVO, context);
    }
}

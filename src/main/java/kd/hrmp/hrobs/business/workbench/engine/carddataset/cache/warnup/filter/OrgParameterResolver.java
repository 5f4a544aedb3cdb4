/*
 * Fills the selected ids of an "org" parameter from one source chosen by the context. The
 * page-bound path uses the shared base-data logic, which reads ids from UniversalBO or map
 * entries. The global-filter and self-filter paths extract ids from a dataObjectValue. Only a
 * non-empty id list replaces selectedValue, and no include-sub flags are set.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.filter;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.view.schema.FilterItemBO;
import kd.hr.hbp.common.workbench.engine.view.schema.GlobalFilterConfigBO;

/**
 * 组织参数解析器.
 * <p>
 * 解析组织类参数，支持从自身筛选、全局筛选和页面绑定参数提取默认值.
 * <p>优先级：页面绑定参数 > 全局筛选 > 自身筛选
 */
public class OrgParameterResolver implements ParameterResolver {

    @Override
    public boolean supports(String dataType) {
        return "org".equals(dataType);
    }

    @Override
    public void resolve(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        // Page-bound input wins over the global filter, which wins over the card's own filter.
        // Only one source is read per call.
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
        // The filter item is used without a null check, so a context routed here must carry one.
        FilterItemBO filterItem = context.getFilterItem();
        List<String> ids = ParameterResolveHelper.extractIdsFromDataObjectValue(
                filterItem.getDataObjectValue());
        if (!ids.isEmpty()) {
            // A fresh list is stored, so paramVO does not share the helper's result list.
            paramVO.setSelectedValue(new ArrayList<>(ids));
        }
    }

    /**
     * 从全局筛选配置解析参数值.
     */
    private void resolveFromGlobalFilter(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        GlobalFilterConfigBO gfConfig = context.getGlobalFilterConfig();
        // Only ids are read from the global config. The include-sub flags are not copied for org
        // parameters.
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
        BindedPageParamResolver.resolveBaseDataValues(paramVO, context);
    }
}

/*
 * Fills the selected ids of a "basedata" parameter in a DataConfigParamsVO, taking them from one
 * source chosen by the context. The page-bound path delegates to BindedPageParamResolver, which
 * turns UniversalBO or map entries into ids. The global-filter and self-filter paths both pass a
 * dataObjectValue through ParameterResolveHelper. An empty result never clears a value already set
 * on paramVO.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.filter;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.view.schema.FilterItemBO;
import kd.hr.hbp.common.workbench.engine.view.schema.GlobalFilterConfigBO;

/**
 * 基础资料类型参数解析器.
 * <p>
 * 解析基础资料类参数，支持从自身筛选、全局筛选和页面绑定参数提取或设置默认取值.
 * <p>优先级：页面绑定参数 > 全局筛选参数 > 自身筛选参数
 */
public class BaseDataParameterResolver implements ParameterResolver {

    @Override
    public boolean supports(String dataType) {
        return "basedata".equals(dataType);
    }

    @Override
    public void resolve(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        // Sources are tried in the order page-bound, global filter, self filter. Only the first
        // source whose context check passes is used.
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
        // The filter item is used without a null check, so the self-filter path requires one in
        // the context.
        FilterItemBO filterItem = context.getFilterItem();
        List<String> ids = ParameterResolveHelper.extractIdsFromDataObjectValue(
                filterItem.getDataObjectValue());
        if (!ids.isEmpty()) {
            // The ids are copied into a fresh list, so paramVO does not share the list the helper
            // returned.
            paramVO.setSelectedValue(new ArrayList<>(ids));
        }
    }

    /**
     * 从全局筛选配置解析参数值.
     */
    private void resolveFromGlobalFilter(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        GlobalFilterConfigBO gfConfig = context.getGlobalFilterConfig();
        // Only the ids are taken from the global config here. The include-sub flags that the
        // adminorg resolver copies are not touched for basedata.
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

/*
 * Fills the selected ids of an "adminorg" parameter in a DataConfigParamsVO, using exactly one
 * source per call. resolve checks the context in a fixed order: page-bound values when the context
 * has both a parameter definition and a page parameter object, otherwise the global filter config
 * when one is set, otherwise the card's own filter item. A source overwrites selectedValue only
 * when it yields at least one id, so an empty source leaves any earlier value in place. Unlike the
 * org and basedata resolvers, the global-filter path also copies the include-sub flags.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.filter;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.view.schema.FilterItemBO;
import kd.hr.hbp.common.workbench.engine.view.schema.GlobalFilterConfigBO;

/**
 * 行政组织参数解析器.
 * <p>
 * 解析行政组织类参数
 * <p>优先级：页面绑定参数 > 全局筛选参数 > 自身筛选参数
 */
public class AdminOrgParameterResolver implements ParameterResolver {

    @Override
    public boolean supports(String dataType) {
        return "adminorg".equals(dataType);
    }

    @Override
    public void resolve(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        // The page-bound check runs first, so a page-bound value wins even when a global filter
        // config is also present. The three sources are never merged.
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
        // This branch dereferences the filter item without a null check. A context that reaches
        // the self-filter path must therefore carry a filter item.
        FilterItemBO filterItem = context.getFilterItem();
        List<String> ids = ParameterResolveHelper.extractIdsFromDataObjectValue(
                filterItem.getDataObjectValue());
        if (!ids.isEmpty()) {
            paramVO.setSelectedValue(new ArrayList<>(ids));
        }
    }

    /**
     * 从全局筛选配置解析参数值.
     */
    private void resolveFromGlobalFilter(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        GlobalFilterConfigBO gfConfig = context.getGlobalFilterConfig();
        List<String> ids = ParameterResolveHelper.extractIdsFromDataObjectValue(
                (Object) gfConfig.getDataObjectValue());
        if (!ids.isEmpty()) {
            paramVO.setSelectedValue(new ArrayList<>(ids));
        }
        // Both include-sub flags are copied even when no ids were found. They overwrite whatever
        // paramVO held with the config's values.
        paramVO.setIncludeSub(gfConfig.getIncludeSub());
        paramVO.setShowIncludeSub(gfConfig.getShowIncludeSub());
    }

    /**
     * 从页面绑定参数解析参数值.
     */
    private void resolveFromBindedPageParam(DataConfigParamsVO paramVO, ParameterResolveContext context) {
        BindedPageParamResolver.resolveBaseDataValues(paramVO, context);
    }
}

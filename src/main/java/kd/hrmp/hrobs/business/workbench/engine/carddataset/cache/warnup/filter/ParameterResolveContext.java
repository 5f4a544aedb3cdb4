/*
 * Holds the inputs a ParameterResolver reads and decides which source it uses. The setters fill
 * the holder. The two predicates depend only on which fields are non-null. The resolvers test
 * isBindedPageParamSource before isGlobalFilterSource, so a context with all three source fields
 * set resolves from the page. A context with none of them falls back to filterItem.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.filter;

import kd.hr.hbp.common.workbench.engine.bo.WbGlobalParamBo;
import kd.hr.hbp.common.workbench.engine.view.schema.FilterItemBO;
import kd.hr.hbp.common.workbench.engine.view.schema.GlobalFilterConfigBO;
import kd.hr.hbp.common.workbench.engine.view.schema.WbGlobalParamDefineBO;

/**
 * 参数解析上下文.
 * <p>
 * 承载参数解析过程中所需的所有上下文信息，包括筛选项、全局筛选配置、页面参数、定义参数和标识.
 */
public class ParameterResolveContext {

    /**
     * The card's own filter. It is the fallback source, and it supplies the multi-select flag and
     * date metadata on the other paths.
     */
    private FilterItemBO filterItem;
    
    /**
     * Setting this to any non-null value turns on the global-filter path.
     */
    private GlobalFilterConfigBO globalFilterConfig;
    
    private WbGlobalParamDefineBO paramDef;
    
    private WbGlobalParamBo wbGlobalParamBo;
    
    private String cardId;

    public FilterItemBO getFilterItem() {
        return filterItem;
    }

    public void setFilterItem(FilterItemBO filterItem) {
        this.filterItem = filterItem;
    }

    public GlobalFilterConfigBO getGlobalFilterConfig() {
        return globalFilterConfig;
    }

    public void setGlobalFilterConfig(GlobalFilterConfigBO globalFilterConfig) {
        this.globalFilterConfig = globalFilterConfig;
    }

    public WbGlobalParamDefineBO getParamDef() {
        return paramDef;
    }

    public void setParamDef(WbGlobalParamDefineBO paramDef) {
        this.paramDef = paramDef;
    }

    public WbGlobalParamBo getWbGlobalParamBo() {
        return wbGlobalParamBo;
    }

    public void setWbGlobalParamBo(WbGlobalParamBo wbGlobalParamBo) {
        this.wbGlobalParamBo = wbGlobalParamBo;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public boolean isGlobalFilterSource() {
        return globalFilterConfig != null;
    }

    /**
     * Both fields must be set. A paramDef alone does not select the page path, so resolution falls
     * through to the global or self filter.
     */
    public boolean isBindedPageParamSource() {
        return paramDef != null && wbGlobalParamBo != null;
    }
}

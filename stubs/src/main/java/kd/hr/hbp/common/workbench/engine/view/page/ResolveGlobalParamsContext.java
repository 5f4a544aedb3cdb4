// Stand-in for the host platform: what a page plugin resolves global parameters from.
package kd.hr.hbp.common.workbench.engine.view.page;

import java.util.List;
import kd.hr.hbp.common.workbench.engine.view.schema.WbGlobalParamDefineBO;

public class ResolveGlobalParamsContext {
    private String pageId;
    private Long pageEngineId;
    private List<WbGlobalParamDefineBO> globalParamDefs;

    public ResolveGlobalParamsContext(String pageId, Long pageEngineId, List<WbGlobalParamDefineBO> globalParamDefs) {
        this.pageId = pageId;
        this.pageEngineId = pageEngineId;
        this.globalParamDefs = globalParamDefs;
    }

    public String getPageId() {
        return pageId;
    }

    public Long getPageEngineId() {
        return pageEngineId;
    }

    public List<WbGlobalParamDefineBO> getGlobalParamDefs() {
        return globalParamDefs;
    }
}

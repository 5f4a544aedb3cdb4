// Stand-in for the host platform: what a page plugin resolves default global parameters from.
package kd.hr.hbp.common.workbench.engine.view.page;

import java.util.List;
import kd.hr.hbp.common.workbench.engine.view.schema.WbGlobalParamDefineBO;

public class ResolveGlobalParamDefaultsContext {
    private Long userId;
    private Long pageEngineId;
    private List<WbGlobalParamDefineBO> globalParamDefs;

    public ResolveGlobalParamDefaultsContext(Long userId, Long pageEngineId, List<WbGlobalParamDefineBO> globalParamDefs) {
        this.userId = userId;
        this.pageEngineId = pageEngineId;
        this.globalParamDefs = globalParamDefs;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getPageEngineId() {
        return pageEngineId;
    }

    public List<WbGlobalParamDefineBO> getGlobalParamDefs() {
        return globalParamDefs;
    }
}

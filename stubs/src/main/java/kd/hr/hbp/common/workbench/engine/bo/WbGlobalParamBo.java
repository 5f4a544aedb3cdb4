// Stand-in for the host platform: the global parameters resolved for a page.
package kd.hr.hbp.common.workbench.engine.bo;

import java.util.Map;

public class WbGlobalParamBo {
    private Map<String, Object> paramMap;

    public WbGlobalParamBo() {
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }
}

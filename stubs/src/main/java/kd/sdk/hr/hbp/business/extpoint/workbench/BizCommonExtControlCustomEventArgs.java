// Stand-in for the host platform: event args of a workbench custom event for extension plugins.
package kd.sdk.hr.hbp.business.extpoint.workbench;

import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;

public class BizCommonExtControlCustomEventArgs {
    private final BizWbInstructContext context;
    private ResultVO resultVO;

    public BizCommonExtControlCustomEventArgs(BizWbInstructContext context) {
        this.context = context;
    }

    /** For the plugins: the instruction context of the event. */
    public BizWbInstructContext getContext() {
        return context;
    }

    public ResultVO getResultVO() {
        return resultVO;
    }

    /** For the plugins: the answer to the event. */
    public void setResultVO(ResultVO resultVO) {
        this.resultVO = resultVO;
    }
}

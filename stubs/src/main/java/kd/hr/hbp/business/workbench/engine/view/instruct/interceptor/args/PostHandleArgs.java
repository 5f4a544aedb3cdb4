// Stand-in for the host platform: arguments handed to an interceptor after an instruction ran.
package kd.hr.hbp.business.workbench.engine.view.instruct.interceptor.args;

import kd.hr.hbp.business.workbench.engine.view.instruct.IBizWbInstruct;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;

public class PostHandleArgs {

    private final BizWbInstructContext context;
    private final ResultVO resultBO;

    public PostHandleArgs(BizWbInstructContext context, IBizWbInstruct instruct, ResultVO resultBO) {
        this.context = context;
        this.resultBO = resultBO;
    }

    public BizWbInstructContext getContext() {
        return context;
    }

    /** The instruction's result, which the interceptor may change in place. */
    public ResultVO getResultBO() {
        return resultBO;
    }
}

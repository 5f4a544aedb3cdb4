// Stand-in for the host platform: instructions a workbench page answers.
package kd.hr.hbp.business.workbench.engine.view.instruct;

import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;

public interface IBizWbPageInstruct extends IBizWbInstruct {

    @Override
    default String getType() {
        return "page";
    }

    ResultVO loadData(BizWbInstructContext context);

    ResultVO save(BizWbInstructContext context);

    ResultVO preview(BizWbInstructContext context);

    ResultVO preset(BizWbInstructContext context);

    ResultVO showDialog(BizWbInstructContext context);

    ResultVO closedCallBack(BizWbInstructContext context);

    ResultVO uploadFile(BizWbInstructContext context);

    ResultVO deleteFile(BizWbInstructContext context);

    void setPageId(String pageId);

    String getPageId();
}

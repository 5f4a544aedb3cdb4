/*
 * Supplies the team culture card's data: updateData passes the message content to
 * TeamCultureService and returns its department culture map as a success result. Configuration and
 * display come from the image-text list parent control.
 */
package kd.hrmp.hrobs.business.workbench.hr.view.control;

import java.util.Map;

import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.workbench.engine.view.control.BizImgTxtListControl;
import kd.hrmp.hrobs.business.workbench.hr.teamculture.TeamCultureService;

public class BizHRTeamCultureControl extends BizImgTxtListControl {

    private static final long serialVersionUID = -3862561150493460664L;

    @Override
    public ResultVO updateData(BizWbInstructContext context) {
        Map<String, Object> content = context.getMessageBO().getContent();
        Map<String, Object> deptCultureInfoMap = TeamCultureService.getInstance().getDeptCultureForCard(content);
        return ResultVO.success(deptCultureInfoMap);
    }
}

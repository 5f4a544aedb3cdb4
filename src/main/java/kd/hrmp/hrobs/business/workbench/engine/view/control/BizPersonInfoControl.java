/*
 * Person info card: it has no configs or data of its own and only opens a linked page. For the
 * showPersonInfo flag it opens the form named by linkSrc, picks how it opens from showType and
 * registers a close callback on the message; any other flag goes to the base showForm.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.workbench.engine.view.control.showform.BizWorkBenchShowFormFactory;

import org.apache.commons.collections.MapUtils;

/**
 * 人员信息卡片
 *
 */
public class BizPersonInfoControl extends AbstractBizWorkBenchControl {
    private static final long serialVersionUID = 9110625360437470891L;

    @Override
    public ResultVO getConfigs(BizWbInstructContext context) {
        return ResultVO.success();
    }

    @Override
    public ResultVO updateData(BizWbInstructContext context) {
        return ResultVO.success();
    }

    @Override
    public ResultVO showForm(BizWbInstructContext context) {
        // 显示界面
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        FormShowParameter showParameter = BizWorkBenchShowFormFactory.create(messageBO)
                .matchF7Flag("showPersonInfo", () -> new BizWorkBenchShowFormFactory.FormBuilder(MapUtils.getString(content, "linkSrc"))
                        .setOpenStyle(openStyle -> {
                            // A missing or non-numeric showType reads as 0; Modal gets the shared
                            // dialog settings, 10 opens a new window, and every other value, 0
                            // included, opens a new main tab.
                            int showTypeInt = MapUtils.getIntValue(content, "showType");
                            if (ShowType.Modal.getValue() == showTypeInt) {
                                BizWorkBenchShowFormFactory.commDialogParameter(openStyle);
                            } else {
                                ShowType showType = ShowType.MainNewTabPage;
                                if(showTypeInt == 10){
                                    showType = ShowType.NewWindow;
                                }
                                openStyle.setShowType(showType);
                            }
                        })
                        .enableCloseCallBack(messageBO))
                .build();
        // A null parameter means the flag did not match, so the base handler takes over.
        if (showParameter != null) {
            return ResultVO.success(showParameter);
        }
        //默认处理
        return super.showForm(context);
    }

}

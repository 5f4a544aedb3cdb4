package kd.hrmp.hrobs.business.workbench.engine.view;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.workbench.engine.helper.WorkbenchFormHelper;
import kd.hrmp.hrobs.business.workbench.engine.view.control.showform.BizWorkBenchShowFormFactory;

/**
 * The workbench form's plugin: hands each workbench custom event, and each close of a form the
 * workbench opened, to the page model kept in the page cache.
 */
public class BizWorkBenchFormPlugin extends AbstractFormPlugin {

    @Override
    public void customEvent(CustomEventArgs e) {
        invoke(WorkbenchFormHelper.getMessageBO(getView(), getPluginName(), e));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        Map<String, Object> closedCallBackEventMap = new HashMap<>(4);
        closedCallBackEventMap.put("actionId", e.getActionId());
        closedCallBackEventMap.put("returnData", e.getReturnData());
        MessageBO messageBO = BizWorkBenchShowFormFactory.getMessageBOByClosedCallBackEvent(closedCallBackEventMap);
        messageBO.setPageId(getView().getPageId());
        messageBO.setAppId(getView().getFormShowParameter().getAppId());
        messageBO.setPluginName(getPluginName());
        invoke(messageBO);
    }

    private void invoke(MessageBO messageBO) {
        BizWorkBenchPage bizWorkBenchPage = WorkbenchFormHelper.buildBizWorkBenchPage(getView());
        ResultVO result = WorkbenchFormHelper.invokeCustomEvent(getView(), messageBO, bizWorkBenchPage);
        WorkbenchFormHelper.putBizWorkBenchPageToPageCache(getView(), bizWorkBenchPage);
        WorkbenchFormHelper.executeResult(getView(), result);
    }
}

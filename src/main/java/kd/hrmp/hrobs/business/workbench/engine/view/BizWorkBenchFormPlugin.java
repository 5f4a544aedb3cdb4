package kd.hrmp.hrobs.business.workbench.engine.view;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hrmp.hrobs.business.workbench.engine.helper.WorkbenchFormHelper;
import kd.hrmp.hrobs.business.workbench.engine.view.control.showform.BizWorkBenchShowFormFactory;

/**
 * The workbench form's plugin: hands each workbench custom event, and each close of a form the
 * workbench opened, to the page model kept in the page cache.
 */
public class BizWorkBenchFormPlugin extends AbstractFormPlugin {

    private static final String WORKBENCH_KEY = "workbenchKey";

    @Override
    public void customEvent(CustomEventArgs e) {
        MessageBO messageBO = WorkbenchFormHelper.getMessageBO(getView(), getPluginName(), e);
        // a closed callback carries no control key: its answer goes to the control of the last event
        getView().getPageCache().put(WORKBENCH_KEY, messageBO.getWorkbenchKey());
        invoke(messageBO);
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
        messageBO.setWorkbenchKey(getView().getPageCache().get(WORKBENCH_KEY));
        invoke(messageBO);
    }

    private void invoke(MessageBO messageBO) {
        BizWorkBenchPage bizWorkBenchPage = WorkbenchFormHelper.buildBizWorkBenchPage(getView());
        WorkbenchFormHelper.invokeCustomEvent(getView(), messageBO, bizWorkBenchPage);
        WorkbenchFormHelper.putBizWorkBenchPageToPageCache(getView(), bizWorkBenchPage);
    }
}

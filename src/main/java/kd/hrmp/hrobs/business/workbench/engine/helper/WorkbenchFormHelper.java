/*
 * Carries a workbench custom event from the form to an instruction actuator and back. getMessageBO
 * parses the event arguments into a MessageBO, and buildBizWorkBenchPage restores the page model
 * from the page cache or creates a fresh one. invokeCustomEvent routes the message to a page or
 * control actuator, and executeResult shows the returned message. The page model is kept in the
 * page cache as JSON under the page id plus "_page", so putBizWorkBenchPageToPageCache has to run
 * after changes for the next event to see them.
 */
package kd.hrmp.hrobs.business.workbench.engine.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.view.enums.BizWbLayoutInstructEnum;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.workbench.engine.utils.WorkbenchKit;
import kd.hrmp.hrobs.business.workbench.engine.view.BizWorkBenchFactory;
import kd.hrmp.hrobs.business.workbench.engine.view.BizWorkBenchPage;
import kd.hrmp.hrobs.business.workbench.engine.view.instruct.actuator.BizWbControlInstructActuator;
import kd.hrmp.hrobs.business.workbench.engine.view.instruct.actuator.BizWbPageInstructActuator;

import org.apache.commons.collections.MapUtils;

public class WorkbenchFormHelper {

    private static final Log LOG = LogFactory.getLog(WorkbenchFormHelper.class);

    public static MessageBO getMessageBO(IFormView view, String pluginName, CustomEventArgs e) {

        // The event key is taken as the page id. Only the "content" entry of the JSON arguments
        // becomes the MessageBO, by serializing it back to JSON and parsing that.
        String pageId = e.getKey();
        Map<String, Object> msgMap = SerializationUtils.fromJsonString(e.getEventArgs(), LinkedHashMap.class);
        MessageBO messageBO = JSONObject.parseObject(JSON.toJSONString(msgMap.get("content")), MessageBO.class);
        messageBO.setPageId(pageId);
        // 应用编码
        messageBO.setAppId(view.getFormShowParameter().getAppId());
        messageBO.setPluginName(pluginName);

        return messageBO;
    }

    public static BizWorkBenchPage buildBizWorkBenchPage(IFormView view) {

        String pageId = view.getPageId();

        String bizWorkBenchPageCacheStr = getBizWorkBenchPageFromPageCache(view, pageId);
        LOG.info("workbench pageId:{}, bizWorkBenchPageCacheStr:{}", pageId, bizWorkBenchPageCacheStr);
        BizWorkBenchPage bizWorkBenchPage;
        // A cached JSON string wins, and a new page comes from the factory only on a cache miss,
        // so cached state carries over between events on the same view.
        if (StringUtils.isNotEmpty(bizWorkBenchPageCacheStr)) {
            bizWorkBenchPage = JSONObject.parseObject(bizWorkBenchPageCacheStr, BizWorkBenchPage.class);
        } else {
            // 创建当前页面对象
            bizWorkBenchPage = BizWorkBenchFactory.createBizWorkBenchPage(pageId);
        }
        return bizWorkBenchPage;

    }

    public static ResultVO invokeCustomEvent(IFormView view, MessageBO messageBO, BizWorkBenchPage bizWorkBenchPage) {


        String msgType = messageBO.getMsgType();
        // componentName stays an empty string when content is null or lacks the key.
        String componentName = "";
        boolean containsKey = messageBO.getContent() != null && messageBO.getContent().containsKey("componentName");
        if (containsKey) {
            componentName = MapUtils.getString(messageBO.getContent(), "componentName");
        }
        BizWbInstructContext bizWbInstructContext = new BizWbInstructContext(view.getPageId(), messageBO, WorkbenchKit.getPageInfo(messageBO));
        // 页面属性变化相关操作
        if (BizWbLayoutInstructEnum.matchInstruct(msgType) && (StringUtils.equals("", componentName) || "Page".equalsIgnoreCase(componentName))) {
            return BizWbPageInstructActuator.build(bizWorkBenchPage, msgType).invokeInstruct(bizWbInstructContext);
        }
        // 组件相关执行
        else if (StringUtils.isEmpty(componentName)) {
            return ResultVO.fail(ResManager.loadKDString("未知消息类型，请检查。", "WorkbenchFormHelper_0", "hrmp-hrobs-business", new Object[0]));
        } else {
            return BizWbControlInstructActuator.build(bizWorkBenchPage, componentName, msgType).invokeInstruct(bizWbInstructContext);
        }
    }

    public static String getBizWorkBenchPageFromPageCache(IFormView view, String pageId) {
        IPageCache pageCache = view.getPageCache();
        // The whole cache is read only to be logged; the returned value is the single key pageId +
        // "_page".
        Map<String, String> all = pageCache.getAll();
        LOG.info("workbench pageId:{}, allPageCache:{}", pageId, all);
        return pageCache.get(pageId + "_page");
    }

    public static void putBizWorkBenchPageToPageCache(IFormView view, BizWorkBenchPage bizWorkBenchPage) {

        IPageCache pageCache = view.getPageCache();
        // The key uses the page model's own page id, so buildBizWorkBenchPage reads it back only
        // when that id equals the view's page id.
        String cacheKey = bizWorkBenchPage.getPageId() + "_page";
        String cacheVal = JSONObject.toJSONString(bizWorkBenchPage);
        LOG.info("workbench pageId:{} cacheKey:{}, cacheVal:{}", view.getPageId(), cacheKey, cacheVal);
        pageCache.put(cacheKey, cacheVal);
    }

    public static void executeResult(IFormView view, ResultVO data) {

        String dataMsg = data.getMsg();
        // Success shows a success notification and failure a tip notification; an empty message
        // shows nothing in either case.
        if (data.isSuccess()) {
            if (StringUtils.isNotEmpty(dataMsg)) {
                view.showSuccessNotification(dataMsg);
            }
        } else {
            if (StringUtils.isNotEmpty(dataMsg)) {
                view.showTipNotification(dataMsg);
            }
        }
    }


}

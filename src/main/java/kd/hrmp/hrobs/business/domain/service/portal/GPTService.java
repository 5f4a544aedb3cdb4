/*
 * Forwards side-bar AI assistant requests to the remote GaiService of the ai/gai app through
 * dispatched business-service calls; neither method returns anything.
 */
package kd.hrmp.hrobs.business.domain.service.portal;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * gpt接口层
 */
public class GPTService {

    /**
     * 页面唤起AI助手
     *
     * @param rootPageId  根页面Id
     * @param processId   目标流程Id
     * @param startParams 流程参数
     * @param userInput   问题
     */
    public void openAssistantStartProcess(String rootPageId, long processId, Map<String, Object> startParams, String userInput) {
        // The options are serialized into one JSON string. processId is sent as both the selected
        // and the starting process, and the side bar is switched to and locked.
        Map<String, Object> map = new HashMap<>(16);
        map.put("switchSide", true);
        map.put("lockSide", true);
        map.put("selectedProcessId", processId);
        map.put("startProcessId", processId);
        map.put("userInput", userInput);
        map.put("startParams", startParams);
        DispatchServiceHelper.invokeBizService("ai", "gai", "GaiService", "sideBarInit", new Object[]{rootPageId, JSON.toJSONString(map)});
    }

    /**
     * 页面启动对话
     *
     * @param rootPageId  根页面Id
     * @param processId   目标流程Id
     * @param startParams 流程参数
     * @param userInput   问题
     */
    public void startProcess(String rootPageId, long processId, Map<String, Object> startParams, String userInput) {
        // Arguments are positional, with processId before rootPageId, the reverse of this method's
        // parameters. startParams is passed as a map here rather than as JSON.
        DispatchServiceHelper.invokeBizService("ai", "gai", "GaiService", "startProcessInSideBar", new Object[]{processId, rootPageId, startParams, userInput});
    }
}

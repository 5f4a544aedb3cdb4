// Stand-in for the host platform: the AI assistant service of the ai/gai app; keeps the side bar
// calls it gets in the Journal ("gai").
package kd.bos.host.remote.gai;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.host.Journal;

public final class GaiService {
    private GaiService() {
    }

    /** Opens the side bar of the root page with the options given as JSON text. */
    public static void sideBarInit(String rootPageId, String options) {
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("call", "sideBarInit");
        call.put("rootPageId", rootPageId);
        call.put("options", JSON.parseObject(options));
        Journal.add("gai", call);
    }

    /** Starts a process in the side bar of the root page. */
    public static void startProcessInSideBar(Long processId, String rootPageId, Map<String, Object> startParams, String userInput) {
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("call", "startProcessInSideBar");
        call.put("processId", processId);
        call.put("rootPageId", rootPageId);
        call.put("startParams", startParams);
        call.put("userInput", userInput);
        Journal.add("gai", call);
    }
}

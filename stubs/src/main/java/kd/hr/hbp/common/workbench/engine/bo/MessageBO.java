// Stand-in for the host platform: a message from the workbench client.
package kd.hr.hbp.common.workbench.engine.bo;

import java.util.HashMap;
import java.util.Map;

public class MessageBO {
    private String msgType;
    private String pageId;
    private String wbPageId;
    private String pageStatus;
    private String appId;
    private String pluginName;
    private String terminal;
    private String uniqueKey;
    private String workbenchKey;
    private Map<String, Object> content;
    private Map<String, String> viewPageCacheMap = new HashMap<>(16);

    public MessageBO() {
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getWbPageId() {
        return wbPageId;
    }

    public void setWbPageId(String wbPageId) {
        this.wbPageId = wbPageId;
    }

    public String getPageStatus() {
        return pageStatus;
    }

    public void setPageStatus(String pageStatus) {
        this.pageStatus = pageStatus;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getWorkbenchKey() {
        return workbenchKey;
    }

    public void setWorkbenchKey(String workbenchKey) {
        this.workbenchKey = workbenchKey;
    }

    public Map<String, Object> getContent() {
        return content;
    }

    public void setContent(Map<String, Object> content) {
        this.content = content;
    }

    public Map<String, String> getViewPageCacheMap() {
        return viewPageCacheMap;
    }

    public void setViewPageCacheMap(Map<String, String> viewPageCacheMap) {
        this.viewPageCacheMap = viewPageCacheMap;
    }
}

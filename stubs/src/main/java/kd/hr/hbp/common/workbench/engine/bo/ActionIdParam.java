// Stand-in for the host platform: the parameters carried in a close-callback action id.
package kd.hr.hbp.common.workbench.engine.bo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class ActionIdParam {

    private String msgType;
    private String f7Flag;
    private String uniqueKey;
    private String componentName;
    private String pageType;
    private String terminal;
    private String detail;
    private String linkSrc;
    private String multiSelect;
    private String dataSetId;
    private String extId;
    private String modifyType;

    public static ActionIdParam builder() {
        return new ActionIdParam();
    }

    public static ActionIdParam fromActionId(String actionId) {
        ActionIdParam param = new ActionIdParam();
        if (actionId == null || actionId.trim().isEmpty()) {
            return param;
        }
        JSONObject json = JSON.parseObject(actionId);
        param.msgType = json.getString("msgType");
        param.f7Flag = json.getString("f7Flag");
        param.uniqueKey = json.getString("uniqueKey");
        param.componentName = json.getString("componentName");
        param.pageType = json.getString("pageType");
        param.terminal = json.getString("terminal");
        param.detail = json.getString("detail");
        param.linkSrc = json.getString("linkSrc");
        param.multiSelect = json.getString("multiSelect");
        param.dataSetId = json.getString("dataSetId");
        param.extId = json.getString("extId");
        param.modifyType = json.getString("modifyType");
        return param;
    }

    public String toActionId() {
        JSONObject json = new JSONObject(true);
        json.put("msgType", msgType);
        json.put("f7Flag", f7Flag);
        json.put("uniqueKey", uniqueKey);
        json.put("componentName", componentName);
        json.put("pageType", pageType);
        json.put("terminal", terminal);
        json.put("detail", detail);
        json.put("linkSrc", linkSrc);
        json.put("multiSelect", multiSelect);
        json.put("dataSetId", dataSetId);
        json.put("extId", extId);
        json.put("modifyType", modifyType);
        return json.toJSONString();
    }

    public ActionIdParam msgType(String msgType) {
        this.msgType = msgType;
        return this;
    }

    public ActionIdParam f7Flag(String f7Flag) {
        this.f7Flag = f7Flag;
        return this;
    }

    public ActionIdParam uniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
        return this;
    }

    public ActionIdParam componentName(String componentName) {
        this.componentName = componentName;
        return this;
    }

    public ActionIdParam pageType(String pageType) {
        this.pageType = pageType;
        return this;
    }

    public ActionIdParam terminal(String terminal) {
        this.terminal = terminal;
        return this;
    }

    public ActionIdParam detail(String detail) {
        this.detail = detail;
        return this;
    }

    public ActionIdParam linkSrc(String linkSrc) {
        this.linkSrc = linkSrc;
        return this;
    }

    public ActionIdParam multiSelect(String multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }

    public ActionIdParam dataSetId(String dataSetId) {
        this.dataSetId = dataSetId;
        return this;
    }

    public ActionIdParam extId(String extId) {
        this.extId = extId;
        return this;
    }

    public ActionIdParam modifyType(String modifyType) {
        this.modifyType = modifyType;
        return this;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getF7Flag() {
        return f7Flag;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getPageType() {
        return pageType;
    }

    public String getTerminal() {
        return terminal;
    }

    public boolean isDetail() {
        return Boolean.parseBoolean(detail);
    }

    public String getLinkSrc() {
        return linkSrc;
    }

    public String getMultiSelect() {
        return multiSelect;
    }

    public boolean isMultiSelect() {
        return Boolean.parseBoolean(multiSelect);
    }

    public String getDataSetId() {
        return dataSetId;
    }

    public String getExtId() {
        return extId;
    }
}

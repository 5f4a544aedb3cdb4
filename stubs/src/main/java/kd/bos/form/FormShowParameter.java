// Stand-in for the host platform: the parameters of a form to open, kept as plain fields.
package kd.bos.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONAware;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.plugin.Plugin;
import kd.bos.orm.query.QFilter;

public class FormShowParameter implements JSONAware {

    private static final AtomicLong PAGE_SEQ = new AtomicLong();

    private String formId;
    private String pageId;
    private String parentPageId;
    private String parentFormId;
    private String caption;
    private String appId;
    private String checkRightAppId;
    private OperationStatus status;
    private Boolean hasRight;
    private OpenStyle openStyle = new OpenStyle();
    private Map<String, Object> customParams = new LinkedHashMap<>();
    private final Map<String, Object> clientParams = new LinkedHashMap<>();
    private CloseCallBack closeCallBack;
    private final List<String> custPlugins = new ArrayList<>();
    private FormConfig formConfig;

    /**
     * The map's formId names the form; every other entry becomes a custom parameter. The form's
     * model picks the type: a base data form's parameter (BaseFormModel) or a bill's
     * (BillFormModel) can name the record to show; any other form gets a plain parameter.
     */
    public static FormShowParameter createFormShowParameter(Map<String, Object> params) {
        FormConfig config = params == null || params.get("formId") == null ? null
                : FormMetadataCache.getFormConfig(String.valueOf(params.get("formId")));
        String model = config == null ? null : config.getModelType();
        FormShowParameter parameter = "BaseFormModel".equals(model) ? new BaseShowParameter()
                : "BillFormModel".equals(model) ? new BillShowParameter() : new FormShowParameter();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if ("formId".equals(entry.getKey())) {
                    parameter.setFormId(entry.getValue() == null ? null : String.valueOf(entry.getValue()));
                } else {
                    parameter.customParams.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return parameter;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /** A parameter without a page id gets a new one on first read, as the host does when it opens a page. */
    public String getPageId() {
        if (pageId == null) {
            pageId = "page" + PAGE_SEQ.incrementAndGet();
        }
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public String getParentFormId() {
        return parentFormId;
    }

    void setParentFormId(String parentFormId) {
        this.parentFormId = parentFormId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * With no setter in this stub this always gives null, while the platform class also offers
     * setCheckRightAppId.
     */
    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    /**
     * Unlike the platform class, which reads the status back through getStatus, this stub keeps it
     * only for its JSON printout.
     */
    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setOpenStyle(OpenStyle openStyle) {
        this.openStyle = openStyle;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    /** Replaces the custom parameters with the entries of the given map (none for null). */
    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = new LinkedHashMap<>();
        if (customParams != null) {
            this.customParams.putAll(customParams);
        }
    }

    public void setClientParam(String key, Object value) {
        clientParams.put(key, value);
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public void addCustPlugin(String className) {
        custPlugins.add(className);
    }

    public FormConfig getFormConfig() {
        return formConfig;
    }

    /** Loads the form's configuration from the metadata cache; an unknown form gets an empty one. */
    public void initFormConfig() {
        FormConfig config = FormMetadataCache.getFormConfig(formId);
        this.formConfig = config != null ? config : new FormConfig(null, formId, null, null, new ArrayList<>());
    }

    protected void describe(Map<String, Object> out) {
    }

    /** Filters print as their SQL text. */
    protected static List<String> texts(List<QFilter> filters) {
        List<String> texts = new ArrayList<>();
        for (QFilter filter : filters) {
            texts.add(String.valueOf(filter));
        }
        return texts;
    }

    @Override
    public String toJSONString() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("type", getClass().getSimpleName());
        out.put("formId", formId);
        out.put("pageId", pageId);
        out.put("parentPageId", parentPageId);
        out.put("caption", caption);
        out.put("appId", appId);
        out.put("status", status);
        out.put("hasRight", hasRight);
        out.put("openStyle", openStyle);
        describe(out);
        out.put("customParams", customParams.isEmpty() ? null : customParams);
        out.put("clientParams", clientParams.isEmpty() ? null : clientParams);
        out.put("closeCallBack", closeCallBack == null ? null : closeCallBack.toString());
        List<String> plugins = new ArrayList<>();
        if (formConfig != null && formConfig.getPlugins() != null) {
            for (Plugin plugin : formConfig.getPlugins()) {
                plugins.add(plugin.getClassName());
            }
        }
        plugins.addAll(custPlugins);
        out.put("plugins", plugins.isEmpty() ? null : plugins);
        out.values().removeIf(v -> v == null);
        return JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect);
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}

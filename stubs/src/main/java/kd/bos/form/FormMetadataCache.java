// Stand-in for the host platform: form, list and filter layouts read from the seed's "entities" section.
package kd.bos.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.plugin.Plugin;
import kd.bos.host.Seed;

/**
 * Seed keys under entities.FORMID: modelType, entityTypeId (default FORMID), width, height,
 * plugins (class names), list.{width,height}, filterMeta, listMeta and controls (maps of control
 * name to a control tree, see ControlTypes; controls by control key). A form missing from the seed
 * has no configuration (null).
 */
public class FormMetadataCache {

    private FormMetadataCache() {
    }

    public static FormConfig getFormConfig(String formId) {
        JSONObject form = form(formId);
        if (form == null) {
            return null;
        }
        List<Plugin> plugins = new ArrayList<>();
        JSONArray classes = form.getJSONArray("plugins");
        if (classes != null) {
            for (Object className : classes) {
                Plugin plugin = new Plugin();
                plugin.setClassName(String.valueOf(className));
                plugins.add(plugin);
            }
        }
        String entityTypeId = form.getString("entityTypeId");
        return new FormConfig(form.getString("modelType"), entityTypeId != null ? entityTypeId : formId,
            text(form.getString("width")), text(form.getString("height")), plugins);
    }

    /** The list form of an entity: model type "list", size from entities.FORMID.list. */
    public static FormConfig getListFormConfig(String formId) {
        JSONObject form = form(formId);
        if (form == null) {
            return null;
        }
        JSONObject list = form.getJSONObject("list");
        if (list == null) {
            list = new JSONObject();
        }
        return new FormConfig("list", formId, text(list.getString("width")), text(list.getString("height")),
            new ArrayList<>());
    }

    public static Map<String, Object> getFilterMeta(String formId) {
        return layout(formId, "filterMeta");
    }

    public static Map<String, Object> getListMeta(String formId) {
        return layout(formId, "listMeta");
    }

    /** The form's own controls by key, for the view's getControl. */
    public static Map<String, Object> getControlMeta(String formId) {
        return layout(formId, "controls");
    }

    private static Map<String, Object> layout(String formId, String key) {
        JSONObject form = form(formId);
        if (form == null) {
            return null;
        }
        Map<String, Object> meta = new LinkedHashMap<>();
        JSONObject controls = form.getJSONObject(key);
        if (controls != null) {
            for (Map.Entry<String, Object> entry : controls.entrySet()) {
                Object value = entry.getValue();
                meta.put(entry.getKey(), value instanceof String ? value : JSON.toJSONString(value));
            }
        }
        return meta;
    }

    private static JSONObject form(String formId) {
        if (formId == null) {
            return null;
        }
        return Seed.section("entities").getJSONObject(formId);
    }

    private static LocaleString text(String value) {
        return value == null ? null : new LocaleString(value);
    }
}

// Stand-in for the host platform: calls the extension plugins the seed registers for an extension point.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Seed;

/**
 * Seed "plugins": {"<extension point name>": ["class name", {"className": "...", "bizKey": "...",
 * "enable": false}, ...]}, called in that order.
 */
public class HRPluginProxy<T> {
    private final String appId;
    private final Class<T> type;
    private final String extPointName;
    private final String bizKey;

    public HRPluginProxy(String appId, Class<T> type, String extPointName, String bizKey) {
        this.appId = appId;
        this.type = type;
        this.extPointName = extPointName;
        this.bizKey = bizKey;
    }

    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        for (T plugin : plugins()) {
            results.add(call.apply(plugin));
        }
        return results;
    }

    private List<T> plugins() {
        List<T> plugins = new ArrayList<>();
        JSONArray entries = extPointName == null ? null : Seed.section("plugins").getJSONArray(extPointName);
        for (int i = 0; entries != null && i < entries.size(); i++) {
            Object entry = entries.get(i);
            String className;
            if (entry instanceof JSONObject) {
                JSONObject conf = (JSONObject) entry;
                if (Boolean.FALSE.equals(conf.getBoolean("enable"))
                        || (bizKey != null && conf.getString("bizKey") != null && !bizKey.equals(conf.getString("bizKey")))
                        || (appId != null && conf.getString("appId") != null && !appId.equals(conf.getString("appId")))) {
                    continue;
                }
                className = conf.getString("className");
            } else {
                className = String.valueOf(entry);
            }
            try {
                Object plugin = Class.forName(className).getDeclaredConstructor().newInstance();
                if (!type.isInstance(plugin)) {
                    throw new IllegalStateException(className + " does not implement " + type.getName());
                }
                plugins.add(type.cast(plugin));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create extension plugin " + className, e);
            }
        }
        return plugins;
    }
}

// Stand-in for the host platform: opens an app of the portal; the request goes to the Journal as "openApp".
package kd.bos.portal.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.host.Journal;

public class OpenPageUtils {

    private OpenPageUtils() {
    }

    public static void openApp(String appId, String menuId, Map<String, Object> params, IFormView view) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("appId", appId);
        record.put("menuId", menuId);
        record.put("fromPageId", view == null ? null : view.getPageId());
        Map<String, Object> shown = new LinkedHashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (!(entry.getValue() instanceof IFormView)) {
                    shown.put(entry.getKey(), entry.getValue());
                }
            }
        }
        record.put("params", shown);
        Journal.add("openApp", record);
    }
}

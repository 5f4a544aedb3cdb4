// Stand-in for the host platform: app information answered from the store's bos_devportal_bizapp records.
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class AppMetadataCache {

    private AppMetadataCache() {
    }

    /** The app whose number or id equals the given text; null when the store has none. */
    public static AppInfo getAppInfo(String appNumberOrId) {
        if (appNumberOrId == null) {
            return null;
        }
        List<DynamicObject> apps = Store.list("bos_devportal_bizapp");
        for (DynamicObject app : apps) {
            if (appNumberOrId.equals(app.getString("number")) || appNumberOrId.equals(String.valueOf(app.getPkValue()))) {
                Object name = app.containsProperty("name") ? app.get("name") : null;
                return new AppInfo(String.valueOf(app.getPkValue()), name == null ? null : name.toString());
            }
        }
        return null;
    }

    public static class AppInfo {

        private final String id;
        private final String name;

        AppInfo(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}

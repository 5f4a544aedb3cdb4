// Stand-in for the host platform: look-ups of the business applications (store entity bos_devportal_bizapp:
// id, appid (the app's text id, for ids that are not numbers), number).
package kd.bos.servicehelper.devportal;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public final class BizAppServiceHelp {

    private BizAppServiceHelp() {
    }

    /**
     * The number of the application whose id is appId, or null when there is none.
     */
    public static String getAppNumByAppId(String appId) {
        if (appId == null || appId.isEmpty()) {
            return null;
        }
        List<DynamicObject> apps = Store.list("bos_devportal_bizapp");
        if (apps == null) {
            return null;
        }
        for (DynamicObject app : apps) {
            Object textId = app.containsProperty("appid") ? app.get("appid") : null;
            if (appId.equals(String.valueOf(app.getPkValue())) || (textId != null && appId.equals(textId.toString()))) {
                return app.getString("number");
            }
        }
        return null;
    }
}

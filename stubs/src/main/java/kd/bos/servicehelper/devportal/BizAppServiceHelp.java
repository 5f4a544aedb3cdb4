// Stand-in for the host platform: look-ups of the business applications (store entity bos_devportal_bizapp:
// id, number).
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public final class BizAppServiceHelp {

    private BizAppServiceHelp() {
    }

    /**
     * The number of the application whose id is appId, or null when there is none.
     */
    public static String getAppNumByAppId(String appId) {
        DynamicObject app = appId == null || appId.isEmpty() ? null : Store.find("bos_devportal_bizapp", appId);
        return app == null ? null : app.getString("number");
    }
}

// Stand-in for the host platform: the current user and user settings (store entity bos_user_theme).
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.host.Values;

public final class UserServiceHelper {

    private UserServiceHelper() {
    }

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /**
     * The user's theme: "themeNum" and "version" of the user's bos_user_theme record (userid,
     * themenum, version), else of the record with userid 0 (everyone's default). No record gives
     * an empty map. The map is new and may be changed by the caller.
     */
    public static Map<String, Object> getUserThemeNumAndVerNew(long userId) {
        Map<String, Object> theme = new HashMap<>(4);
        DynamicObject own = null;
        DynamicObject common = null;
        for (DynamicObject record : Store.list("bos_user_theme")) {
            long owner = Values.toLong(record.get("userid"));
            if (owner == userId && own == null) {
                own = record;
            } else if (owner == 0L && common == null) {
                common = record;
            }
        }
        DynamicObject chosen = own != null ? own : common;
        if (chosen != null) {
            theme.put("themeNum", Values.str(chosen.get("themenum")));
            theme.put("version", Values.str(chosen.get("version")));
        }
        return theme;
    }
}

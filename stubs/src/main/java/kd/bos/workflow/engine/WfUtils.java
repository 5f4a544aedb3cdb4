// Stand-in for the host platform: checks and look-ups of the workflow engine.
package kd.bos.workflow.engine;

import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.host.Seed;
import kd.bos.host.Store;

public final class WfUtils {

    private WfUtils() {
    }

    /**
     * Empty: null, blank text, a multi-language value with no non-blank text, an empty collection
     * or map.
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof ILocaleString) {
            for (String text : ((ILocaleString) value).values()) {
                if (text != null && !text.trim().isEmpty()) {
                    return false;
                }
            }
            return true;
        }
        if (value instanceof CharSequence) {
            return value.toString().trim().isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return false;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    /**
     * Whether the value's text is not blank.
     */
    public static boolean isNotEmptyString(Object value) {
        return value != null && !value.toString().trim().isEmpty();
    }

    public static ILocaleString getMultiLangValue(String value) {
        return WfMultiLangUtils.getMultiLangValue(value);
    }

    /**
     * Whether the store holds the bill: a record of the entity whose primary key is the business key.
     */
    public static boolean exist(String entityNumber, String businessKey) {
        if (isEmpty(entityNumber) || isEmpty(businessKey)) {
            return false;
        }
        return Store.find(entityNumber, businessKey.trim()) != null;
    }

    /**
     * Whether the portal shows its menu as tiles (seed section "workflow", key "tileMenuModel").
     */
    public static boolean isTileMenuModel() {
        return Seed.section("workflow").getBooleanValue("tileMenuModel");
    }
}

// Stand-in for the host platform: workbench helpers.
package kd.hr.hbp.common.workbench.engine.utils;

import java.util.Map;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;

public class WorkbenchUtils {
    private WorkbenchUtils() {
    }

    /** The text of a localized value in the current language (or the first one given). */
    public static String getLocaleString(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            Object lang = RequestContext.get() == null ? null : RequestContext.get().getLang();
            Object text = lang == null ? null : map.get(String.valueOf(lang));
            if (text == null && !map.isEmpty()) {
                text = map.values().iterator().next();
            }
            return text == null ? null : String.valueOf(text);
        }
        return String.valueOf(value);
    }
}

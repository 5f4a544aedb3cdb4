// Stand-in for the host platform: multi-language texts of the workflow engine.
package kd.bos.workflow.engine;

import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;

public final class WfMultiLangUtils {

    private WfMultiLangUtils() {
    }

    /**
     * The text as a multi-language value in the current language.
     */
    public static ILocaleString getMultiLangValue(String value) {
        return new LocaleString(value == null ? "" : value);
    }

    /**
     * A caption made of the starter's name and the entity name, in every language the entity name
     * has: "starter - entity name", leaving out an empty part.
     */
    public static ILocaleString getMultiLangValueCaption(String startName, ILocaleString entityName) {
        LocaleString caption = new LocaleString();
        if (entityName == null || entityName.isEmpty()) {
            caption.setLocaleValue(join(startName, null));
            return caption;
        }
        for (Map.Entry<String, String> item : entityName.entrySet()) {
            caption.setItem(item.getKey(), join(startName, item.getValue()));
        }
        return caption;
    }

    private static String join(String startName, String entityName) {
        String start = startName == null ? "" : startName.trim();
        String entity = entityName == null ? "" : entityName.trim();
        if (start.isEmpty() || entity.isEmpty()) {
            return start + entity;
        }
        return start + " - " + entity;
    }
}

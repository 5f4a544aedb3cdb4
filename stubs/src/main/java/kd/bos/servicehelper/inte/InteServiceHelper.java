// Stand-in for the host platform: enabled languages, text directions and user date formats of the international settings.
package kd.bos.servicehelper.inte;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.host.Seed;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.service.InteServiceImpl;

/**
 * Languages come from the seed section "inte", key "langs": [{"number": "zh_CN", "name": "...",
 * "enable": true, "direction": "ltr"}]. User formats are those of InteServiceImpl (same section,
 * key "users").
 */
public final class InteServiceHelper {

    private static final List<String> RTL_LANGUAGES = Arrays.asList("ar", "he", "fa", "ur");

    private InteServiceHelper() {
    }

    /**
     * The enabled languages (those whose enable is not false); when none is configured, the
     * current request's language alone.
     */
    public static List<EnabledLang> getMultiLangEnabledLang() {
        List<EnabledLang> langs = new ArrayList<>();
        for (JSONObject lang : langs()) {
            if (lang.get("enable") != null && !lang.getBooleanValue("enable")) {
                continue;
            }
            String number = lang.getString("number");
            langs.add(new EnabledLang(number, lang.getString("name") == null ? number : lang.getString("name")));
        }
        if (langs.isEmpty()) {
            String current = RequestContext.get().getLang().name();
            langs.add(new EnabledLang(current, current));
        }
        return langs;
    }

    /**
     * The text direction of each language: its configured direction, else "rtl" for Arabic,
     * Hebrew, Persian and Urdu and "ltr" for the others.
     */
    public static Map<String, String> batchQueryDirectionByLang(Collection<String> langs) {
        Map<String, String> directions = new HashMap<>(8);
        if (langs == null) {
            return directions;
        }
        List<JSONObject> configured = langs();
        for (String lang : langs) {
            if (lang == null) {
                continue;
            }
            String direction = null;
            for (JSONObject item : configured) {
                if (lang.equals(item.getString("number"))) {
                    direction = item.getString("direction");
                    break;
                }
            }
            if (direction == null || direction.trim().isEmpty()) {
                String code = lang.split("[_-]")[0].toLowerCase();
                direction = RTL_LANGUAGES.contains(code) ? "rtl" : "ltr";
            }
            directions.put(lang, direction);
        }
        return directions;
    }

    /**
     * The user's date format, or null when the user has none.
     */
    public static String getDateFormat(long userId) {
        Object format = new InteServiceImpl().getUserFormat(userId).get("dateFormat");
        return format == null ? null : format.toString();
    }

    private static List<JSONObject> langs() {
        List<JSONObject> langs = new ArrayList<>();
        JSONArray array = Seed.section("inte").getJSONArray("langs");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject lang = array.getJSONObject(i);
                if (lang != null && lang.getString("number") != null) {
                    langs.add(lang);
                }
            }
        }
        return langs;
    }
}

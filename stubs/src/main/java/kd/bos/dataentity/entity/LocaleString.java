// Stand-in for the host platform: multi-language text keyed by language code; the current
// language comes from the request context.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public LocaleString(String lang, String value) {
        put(lang, value);
    }

    public static LocaleString fromMap(Map<String, String> map) {
        LocaleString ls = new LocaleString();
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (!"GLang".equals(e.getKey())) {
                    ls.put(e.getKey(), e.getValue());
                }
            }
        }
        return ls;
    }

    private static String lang() {
        return RequestContext.get().getLang().name();
    }

    @Override
    public String getLocaleValue() {
        String v = get(lang());
        if (v == null && !isEmpty()) {
            v = values().iterator().next();
        }
        return v;
    }

    @Override
    public void setLocaleValue(String value) {
        put(lang(), value);
    }

    @Override
    public String getItem(String lang) {
        return get(lang);
    }

    @Override
    public void setItem(String lang, String value) {
        put(lang, value);
    }

    @Override
    public String toString() {
        String v = getLocaleValue();
        return v == null ? "" : v;
    }
}

// Stand-in for the host platform: loads the preset configuration (classpath hrobs-preset.json)
// and a seed file, merges them by section, fills the entity store and the SQL database.
// Sections: "context" (current user), "entities" (metadata), "data" (records by entity),
// "sql" (statements for the H2 database); other sections belong to single stand-in services.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public final class Seed {
    public static final String PRESET = "hrobs-preset.json";
    private static volatile JSONObject all = new JSONObject(true);

    private Seed() {
    }

    public static JSONObject all() {
        return all;
    }

    public static JSONObject section(String key) {
        JSONObject s = all.getJSONObject(key);
        return s == null ? new JSONObject(true) : s;
    }

    public static JSONArray array(String key) {
        JSONArray a = all.getJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    /** Preset first, then each seed file (a path, or JSON text starting with '{'). */
    public static void load(String... seeds) {
        JSONObject merged = new JSONObject(true);
        merge(merged, readPreset());
        for (String s : seeds) {
            merge(merged, parse(s.trim().startsWith("{") ? s : readFile(s)));
        }
        all = merged;
        String zone = section("context").getString("timeZone");
        if (zone != null) {
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(zone));
        }
        Meta.reset();
        Journal.clear();
        kd.bos.context.RequestContext.reset();
        Store.reset();
        Sql.reset(array("sql"));
        JSONObject data = section("data");
        for (String entity : data.keySet()) {
            for (Object rec : data.getJSONArray(entity)) {
                Store.save(Store.fromJson(entity, (JSONObject) rec));
            }
        }
    }

    private static JSONObject parse(String text) {
        return JSON.parseObject(text, Feature.OrderedField);
    }

    private static String readFile(String path) {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read seed " + path, e);
        }
    }

    private static JSONObject readPreset() {
        try (InputStream in = Seed.class.getClassLoader().getResourceAsStream(PRESET)) {
            if (in == null) {
                return new JSONObject(true);
            }
            byte[] buf = new byte[8192];
            int n;
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Objects merge key by key (one level deep for sections), arrays append, others replace. */
    private static void merge(JSONObject into, JSONObject from) {
        for (Map.Entry<String, Object> e : from.entrySet()) {
            Object old = into.get(e.getKey());
            Object val = e.getValue();
            if (old instanceof JSONObject && val instanceof JSONObject) {
                JSONObject o = (JSONObject) old;
                for (Map.Entry<String, Object> inner : ((JSONObject) val).entrySet()) {
                    Object oi = o.get(inner.getKey());
                    if (oi instanceof JSONArray && inner.getValue() instanceof JSONArray) {
                        ((JSONArray) oi).addAll((JSONArray) inner.getValue());
                    } else {
                        o.put(inner.getKey(), inner.getValue());
                    }
                }
            } else if (old instanceof JSONArray && val instanceof JSONArray) {
                ((JSONArray) old).addAll((JSONArray) val);
            } else {
                into.put(e.getKey(), val);
            }
        }
    }
}

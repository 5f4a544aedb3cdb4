// Stand-in for the host platform: what the stand-in's services were given (forms shown, mails,
// files, messages, operations), kept so that the driver and the tests can read it back.
package kd.bos.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Journal {
    private static final Map<String, List<Object>> ENTRIES = new LinkedHashMap<>();

    private Journal() {
    }

    public static synchronized void add(String kind, Object what) {
        ENTRIES.computeIfAbsent(kind, k -> new ArrayList<>()).add(what);
    }

    public static synchronized List<Object> get(String kind) {
        return new ArrayList<>(ENTRIES.getOrDefault(kind, new ArrayList<>()));
    }

    public static synchronized Map<String, List<Object>> all() {
        return new LinkedHashMap<>(ENTRIES);
    }

    public static synchronized void clear() {
        ENTRIES.clear();
    }
}

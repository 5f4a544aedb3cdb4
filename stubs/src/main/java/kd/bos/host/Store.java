// Stand-in for the host platform: the in-memory entity store behind the ORM helpers.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, Map<Object, DynamicObject>> RECORDS = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);

    private Store() {
    }

    static synchronized void reset() {
        RECORDS.clear();
        IDS.set(1_000_000L);
    }

    /** A deep copy of all records, for a transaction's rollback. */
    public static synchronized Object snapshot() {
        Map<String, Map<Object, DynamicObject>> snap = new LinkedHashMap<>();
        for (Map.Entry<String, Map<Object, DynamicObject>> t : RECORDS.entrySet()) {
            Map<Object, DynamicObject> rows = new LinkedHashMap<>();
            for (Map.Entry<Object, DynamicObject> r : t.getValue().entrySet()) {
                rows.put(r.getKey(), copy(r.getValue(), true));
            }
            snap.put(t.getKey(), rows);
        }
        return snap;
    }

    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        RECORDS.clear();
        RECORDS.putAll((Map<String, Map<Object, DynamicObject>>) snapshot);
    }

    public static long nextId() {
        return IDS.incrementAndGet();
    }

    public static DynamicObject create(String entity) {
        return new DynamicObject(Meta.type(entity));
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return RECORDS.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    public static synchronized List<DynamicObject> list(String entity) {
        return new ArrayList<>(table(entity).values());
    }

    public static synchronized DynamicObject find(String entity, Object pk) {
        if (pk == null) {
            return null;
        }
        return table(entity).get(Values.key(pk));
    }

    public static synchronized List<DynamicObject> query(String entity, QFilter... filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject rec : table(entity).values()) {
            if (QFilter.testAll(rec, filters)) {
                out.add(rec);
            }
        }
        return out;
    }

    /** Keeps a copy of the record; ids are assigned (in the given object too) where missing. */
    public static synchronized Object save(DynamicObject obj) {
        assignIds(obj);
        String entity = obj.getDataEntityType().getName();
        table(entity).put(Values.key(obj.getPkValue()), copy(obj, true));
        return obj.getPkValue();
    }

    public static synchronized void delete(String entity, Object pk) {
        table(entity).remove(Values.key(pk));
    }

    private static void assignIds(DynamicObject obj) {
        if (Values.isEmptyId(obj.values().get("id"))) {
            obj.set("id", nextId());
        } else {
            obj.set("id", Values.key(obj.values().get("id")));
        }
        for (Object v : obj.values().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    if (row != null && !isRefRow(row)) {
                        assignIds(row);
                    }
                }
            }
        }
    }

    private static boolean isRefRow(DynamicObject row) {
        return row.getDataEntityType() != null && row.getDataEntityType().getProperty("fbasedataid") != null
                && Values.isEmptyId(row.values().get("id"));
    }

    /** Deep copy of own values; declared references are kept as ids when storing. */
    public static DynamicObject copy(DynamicObject src, boolean storing) {
        DynamicObject dst = new DynamicObject(src.getDataEntityType());
        for (Map.Entry<String, Object> e : src.values().entrySet()) {
            Object v = e.getValue();
            DynamicProperty prop = src.getDataEntityType() == null ? null : src.getDataEntityType().getProperty(e.getKey());
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection c = (DynamicObjectCollection) v;
                DynamicObjectCollection nc = new DynamicObjectCollection(c.getDynamicObjectType(), dst);
                for (DynamicObject row : c) {
                    nc.add(row == null ? null : copy(row, storing));
                }
                v = nc;
            } else if (v instanceof ILocaleString) {
                LocaleString ls = new LocaleString();
                ls.putAll((ILocaleString) v);
                v = ls;
            } else if (storing && prop instanceof BasedataProp && v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            }
            dst.values().put(e.getKey(), v);
        }
        return dst;
    }

    /** A record of the entity from seed JSON: entries, references and texts by the declared kinds. */
    public static DynamicObject fromJson(String entity, JSONObject json) {
        return fromJson(Meta.type(entity), json);
    }

    private static DynamicObject fromJson(DynamicObjectType type, JSONObject json) {
        DynamicObject rec = new DynamicObject(type);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            String name = e.getKey();
            Object v = e.getValue();
            DynamicProperty prop = type.getProperty(name);
            if (prop instanceof DynamicCollectionProperty && v instanceof JSONArray) {
                DynamicObjectType itemType = ((DynamicCollectionProperty) prop).getDynamicCollectionItemPropertyType();
                DynamicObjectCollection rows = new DynamicObjectCollection(itemType, rec);
                for (Object row : (JSONArray) v) {
                    rows.add(fromJson(itemType, (JSONObject) row));
                }
                rec.values().put(name, rows);
            } else if (prop instanceof MulBasedataProp && v instanceof JSONArray) {
                DynamicObjectType itemType = ((MulBasedataProp) prop).getItemType();
                DynamicObjectCollection rows = new DynamicObjectCollection(itemType, rec);
                for (Object ref : (JSONArray) v) {
                    DynamicObject row = new DynamicObject(itemType);
                    row.set("fbasedataid", Values.toLong(ref));
                    row.set("fbasedataid_id", Values.toLong(ref));
                    rows.add(row);
                }
                rec.values().put(name, rows);
            } else if (prop != null && "localetext".equals(prop.getKind())) {
                LocaleString ls = v instanceof JSONObject ? LocaleString.fromMap(toStrings((JSONObject) v))
                        : new LocaleString(v == null ? null : v.toString());
                rec.values().put(name, ls);
            } else if (prop != null && "date".equals(prop.getKind())) {
                rec.values().put(name, Values.toDate(v));
            } else if (prop != null && ("long".equals(prop.getKind()) || prop instanceof BasedataProp)) {
                rec.values().put(name, v == null ? null : Values.key(v));
            } else if (prop != null && "int".equals(prop.getKind())) {
                rec.values().put(name, v == null ? null : (int) Values.toLong(v));
            } else if (prop != null && "decimal".equals(prop.getKind())) {
                rec.values().put(name, Values.toDecimal(v));
            } else if (prop != null && "bool".equals(prop.getKind())) {
                rec.values().put(name, Values.toBool(v));
            } else if (v instanceof Integer) {
                rec.values().put(name, ((Integer) v).longValue());
            } else {
                rec.values().put(name, v);
            }
        }
        return rec;
    }

    private static Map<String, String> toStrings(JSONObject o) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : o.keySet()) {
            m.put(k, o.getString(k));
        }
        return m;
    }

    /** Values at a dotted path (entries and multi-select rows give several). */
    public static List<Object> values(DynamicObject rec, String path) {
        List<Object> out = new ArrayList<>();
        collect(rec, path.split("\\."), 0, out);
        return out;
    }

    private static void collect(Object cur, String[] parts, int i, List<Object> out) {
        if (i == parts.length || cur == null) {
            out.add(cur);
            return;
        }
        if (cur instanceof Collection) {
            for (Object o : (Collection<?>) cur) {
                collect(o, parts, i, out);
            }
            return;
        }
        if (!(cur instanceof DynamicObject)) {
            if (cur != null && i == parts.length - 1 && "id".equals(parts[i])) {
                out.add(cur);
            }
            return;
        }
        DynamicObject d = (DynamicObject) cur;
        String name = parts[i];
        if (!d.containsProperty(name) && name.endsWith("_id") && d.containsProperty(name.substring(0, name.length() - 3))) {
            Object ref = d.get(name.substring(0, name.length() - 3));
            out.add(ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref);
            return;
        }
        if ("id".equals(name) && i == parts.length - 1) {
            out.add(d.getPkValue());
            return;
        }
        collect(d.get(name), parts, i + 1, out);
    }
}

// Stand-in for the host platform: plain-row queries on the entity store. A row holds the selected
// properties under the names as written ("adminorg.name"); selecting fields of an entry gives
// one row per entry row.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class Queries {
    private Queries() {
    }

    public static List<String> fields(String selectFields) {
        List<String> out = new ArrayList<>();
        if (selectFields != null) {
            for (String f : selectFields.split(",")) {
                if (!f.trim().isEmpty()) {
                    out.add(f.trim());
                }
            }
        }
        return out;
    }

    /** Matching records, ordered ("number asc,id desc") and cut to top (-1: all). */
    public static List<DynamicObject> records(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> recs = Store.query(entity, filters == null ? new QFilter[0] : filters);
        sort(recs, orderBy);
        return top >= 0 && recs.size() > top ? new ArrayList<>(recs.subList(0, top)) : recs;
    }

    public static void sort(List<DynamicObject> recs, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> cmp = null;
        for (String part : orderBy.split(",")) {
            String[] p = part.trim().split("\\s+");
            String field = p[0];
            boolean desc = p.length > 1 && "desc".equalsIgnoreCase(p[1]);
            Comparator<DynamicObject> c = (a, b) -> Values.compare(first(a, field), first(b, field));
            c = desc ? c.reversed() : c;
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        Collections.sort(recs, cmp);
    }

    private static Object first(DynamicObject rec, String path) {
        List<Object> v = Store.values(rec, path);
        return v.isEmpty() ? null : v.get(0);
    }

    /** The entry whose fields the selection names, if any. */
    private static String entryOf(DynamicObjectType type, List<String> fields) {
        for (String f : fields) {
            int dot = f.indexOf('.');
            String head = dot < 0 ? f : f.substring(0, dot);
            DynamicProperty p = type.getProperty(head);
            if (p != null && "entry".equals(p.getKind())) {
                return head;
            }
        }
        return null;
    }

    public static DynamicObjectCollection rows(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        List<String> fields = fields(selectFields);
        MainEntityType type = Meta.type(entity);
        DynamicObjectType rowType = new DynamicObjectType(entity);
        String entry = entryOf(type, fields);
        DynamicObjectCollection out = new DynamicObjectCollection(rowType, null);
        for (DynamicObject rec : records(entity, filters, orderBy, -1)) {
            List<DynamicObject> entryRows = new ArrayList<>();
            if (entry != null) {
                entryRows.addAll(rec.getDynamicObjectCollection(entry));
            }
            if (entryRows.isEmpty()) {
                entryRows.add(null);
            }
            for (DynamicObject entryRow : entryRows) {
                if (entryRow != null && !rowMatches(rec, entry, entryRow, filters)) {
                    continue;
                }
                DynamicObject row = new DynamicObject(rowType);
                for (String f : fields) {
                    row.values().put(f, value(type, rec, entry, entryRow, f));
                }
                out.add(row);
            }
        }
        return top >= 0 && out.size() > top ? new DynamicObjectCollection(rowType, null, out.subList(0, top)) : out;
    }

    /** Filters on fields of the expanded entry hold for this entry row. */
    private static boolean rowMatches(DynamicObject rec, String entry, DynamicObject entryRow, QFilter[] filters) {
        if (filters == null) {
            return true;
        }
        DynamicObject view = Store.copy(rec, false);
        DynamicObjectCollection only = new DynamicObjectCollection(null, view);
        only.add(entryRow);
        view.values().put(entry, only);
        return QFilter.testAll(view, filters);
    }

    private static Object value(MainEntityType type, DynamicObject rec, String entry, DynamicObject entryRow, String field) {
        Object src = rec;
        String path = field;
        if (entry != null && (field.equals(entry) || field.startsWith(entry + "."))) {
            if (entryRow == null) {
                return null;
            }
            if (field.equals(entry)) {
                return entryRow.getPkValue();
            }
            src = entryRow;
            path = field.substring(entry.length() + 1);
        }
        List<Object> vals = Store.values((DynamicObject) src, path);
        Object v = vals.isEmpty() ? null : vals.get(0);
        if (v instanceof DynamicObject) {
            DynamicObject d = (DynamicObject) v;
            return d.getPkValue();
        }
        if (v instanceof kd.bos.dataentity.entity.ILocaleString) {
            return Values.str(v);
        }
        if (v instanceof DynamicObjectCollection) {
            return null;
        }
        return v;
    }

    /** Full records as copies, holding all properties (selection is not narrowed). */
    public static DynamicObject[] load(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> recs = records(entity, filters, orderBy, top);
        DynamicObject[] out = new DynamicObject[recs.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = Store.copy(recs.get(i), false);
        }
        return out;
    }
}

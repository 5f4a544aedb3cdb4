// Stand-in for the host platform: a record of an entity. Values by property name, matched without
// regard to case as the host does; declared base-data references given as ids resolve to the
// referenced record of the store on read.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.host.Values;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new NameMap();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Map<String, Object> values() {
        return values;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || (type != null && type.getProperty(name) != null);
    }

    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? 0L : id;
    }

    /** The reference property that "ref_id" names, when the type declares it. */
    private BasedataProp refOfId(String name) {
        if (type == null || !name.endsWith("_id") || values.containsKey(name)) {
            return null;
        }
        DynamicProperty p = type.getProperty(name.substring(0, name.length() - 3));
        return p instanceof BasedataProp ? (BasedataProp) p : null;
    }

    public Object get(String name) {
        BasedataProp ref = refOfId(name);
        if (ref != null) {
            Object v = values.get(ref.getName());
            return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v == null ? 0L : v;
        }
        Object v = values.get(name);
        DynamicProperty prop = type == null ? null : type.getProperty(name);
        if (prop == null) {
            if (v == null && name.indexOf('.') > 0 && !values.containsKey(name)) {
                // a dotted name reads through references ("org.id", "org.name")
                java.util.List<Object> found = kd.bos.host.Store.values(this, name);
                return found.isEmpty() ? null : found.get(0);
            }
            return v;
        }
        if (prop instanceof BasedataProp && v != null && !(v instanceof DynamicObject)) {
            return Values.isEmptyId(v) ? null : kd.bos.host.Store.find(((BasedataProp) prop).getBaseEntityId(), v);
        }
        if (v == null && (prop instanceof DynamicCollectionProperty || "mulref".equals(prop.getKind()))) {
            DynamicObjectType itemType = prop instanceof DynamicCollectionProperty
                    ? ((DynamicCollectionProperty) prop).getDynamicCollectionItemPropertyType() : null;
            DynamicObjectCollection coll = new DynamicObjectCollection(itemType, this);
            values.put(name, coll);
            return coll;
        }
        if (v == null && "localetext".equals(prop.getKind())) {
            LocaleString ls = new LocaleString();
            values.put(name, ls);
            return ls;
        }
        return v;
    }

    public Object get(int index) {
        int i = 0;
        for (Object v : values.values()) {
            if (i++ == index) {
                return v;
            }
        }
        return null;
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    public void set(String name, Object value) {
        BasedataProp ref = refOfId(name);
        if (ref != null) {
            values.put(ref.getName(), value);
            return;
        }
        DynamicProperty prop = type == null ? null : type.getProperty(name);
        if (prop != null && "localetext".equals(prop.getKind()) && value instanceof String) {
            value = new LocaleString((String) value);
        }
        values.put(name, value);
    }

    /** A map of language to text set on a localized text property becomes its LocaleString. */
    public void set(String name, Map<String, String> value) {
        DynamicProperty prop = type == null ? null : type.getProperty(name);
        boolean locale = prop != null && "localetext".equals(prop.getKind()) && !(value instanceof ILocaleString);
        set(name, (Object) (locale ? LocaleString.fromMap(value) : value));
    }

    public void set(IDataEntityProperty property, Object value) {
        set(property.getName(), value);
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null) {
            DynamicProperty prop = type == null ? null : type.getProperty(name);
            return prop != null && ("text".equals(prop.getKind()) || "localetext".equals(prop.getKind())) ? "" : null;
        }
        return Values.str(v);
    }

    public long getLong(String name) {
        return Values.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) Values.toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return Values.toBool(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        BigDecimal d = Values.toDecimal(get(name));
        return d == null ? BigDecimal.ZERO : d;
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    @SuppressWarnings("unchecked")
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection coll = new DynamicObjectCollection(null, this);
        if (v instanceof Collection) {
            coll.addAll((Collection<DynamicObject>) v);
        }
        values.put(name, coll);
        return coll;
    }

    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v instanceof ILocaleString) {
            return (ILocaleString) v;
        }
        LocaleString ls = new LocaleString(v == null ? null : Values.str(v));
        if (v == null) {
            ls.clear();
        }
        return ls;
    }

    @Override
    public String toString() {
        return (type == null ? "?" : type.getName()) + values;
    }

    /** Values in insertion order under the name first given; any case of that name finds them. */
    private static final class NameMap extends LinkedHashMap<String, Object> {
        private final Map<String, String> names = new HashMap<>();

        private Object name(Object key) {
            String name = key instanceof String ? names.get(((String) key).toLowerCase(Locale.ROOT)) : null;
            return name == null ? key : name;
        }

        @Override
        public Object get(Object key) {
            return super.get(name(key));
        }

        @Override
        public boolean containsKey(Object key) {
            return super.containsKey(name(key));
        }

        @Override
        public Object put(String key, Object value) {
            String name = key == null ? null : names.putIfAbsent(key.toLowerCase(Locale.ROOT), key);
            return super.put(name == null ? key : name, value);
        }

        @Override
        public void putAll(Map<? extends String, ?> map) {
            map.forEach(this::put);
        }
    }
}

// Stand-in for the host platform: builds entity types from the seed's "entities" section.
// An entity: {"table": "t_x", "dbRoute": "hr", "app": "hrobs", "basedata": true, "name": "Caption",
// "props": {"name": "localetext", "count": "int", "org": "ref:bos_org", "apps": "mulref:x",
//           "entryentity": {"table": "t_x_e", "props": {...}}}}.
// Kinds: text, localetext, long, int, decimal, date, bool, ref:ENTITY, mulref:ENTITY, or an entry object.
// Entities not declared get a type without declared properties (values are kept as given).
package kd.bos.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.MulBasedataProp;

public final class Meta {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private Meta() {
    }

    static void reset() {
        TYPES.clear();
    }

    public static JSONObject spec(String entity) {
        JSONObject spec = Seed.section("entities").getJSONObject(entity);
        return spec == null ? new JSONObject() : spec;
    }

    public static MainEntityType type(String entity) {
        if (entity == null) {
            return null;
        }
        return TYPES.computeIfAbsent(entity, Meta::build);
    }

    private static MainEntityType build(String entity) {
        JSONObject spec = spec(entity);
        MainEntityType type;
        if (spec.getBooleanValue("basedata")) {
            type = new BasedataEntityType(entity);
        } else if (spec.getBooleanValue("query")) {
            type = new QueryEntityType(entity);
        } else {
            type = new MainEntityType(entity);
        }
        String table = spec.getString("table");
        type.setAlias(table == null ? "t_" + entity : table);
        if (spec.getString("dbRoute") != null) {
            type.setDBRouteKey(spec.getString("dbRoute"));
        }
        type.setAppId(spec.getString("app"));
        if (spec.getString("name") != null) {
            type.setDisplayName(new LocaleString(spec.getString("name")));
        }
        addProps(type, spec.getJSONObject("props"));
        return type;
    }

    private static void addProps(DynamicObjectType type, JSONObject props) {
        type.registerProperty(new DynamicProperty("id", "long"));
        if (props == null) {
            return;
        }
        for (Map.Entry<String, Object> e : props.entrySet()) {
            String name = e.getKey();
            if ("id".equals(name)) {
                continue;
            }
            Object kind = e.getValue();
            if (kind instanceof JSONObject) {
                JSONObject entry = (JSONObject) kind;
                EntityType itemType = new EntityType(name);
                String table = entry.getString("table");
                itemType.setAlias(table == null ? type.getAlias() + "_" + name : table);
                addProps(itemType, entry.getJSONObject("props"));
                type.registerProperty(new DynamicCollectionProperty(name, itemType));
                continue;
            }
            String k = String.valueOf(kind);
            String ref = k.contains(":") ? k.substring(k.indexOf(':') + 1) : null;
            if (k.startsWith("ref:")) {
                type.registerProperty(new BasedataProp(name, ref));
            } else if (k.startsWith("org:")) {
                type.registerProperty(new MainOrgProp(name, ref));
            } else if (k.startsWith("mulref:")) {
                EntityType itemType = new EntityType(name);
                itemType.setAlias(type.getAlias() + "_" + name);
                itemType.registerProperty(new DynamicProperty("id", "long"));
                itemType.registerProperty(new BasedataProp("fbasedataid", ref));
                itemType.registerProperty(new DynamicProperty("fbasedataid_id", "long"));
                type.registerProperty(new MulBasedataProp(name, ref, itemType));
            } else if ("localetext".equals(k)) {
                EntityType itemType = new EntityType(name + "_l");
                itemType.setAlias(type.getAlias() + "_l");
                type.registerProperty(new DynamicLocaleProperty(name, itemType));
            } else if ("date".equals(k)) {
                type.registerProperty(new DateTimeProp(name));
            } else if ("decimal".equals(k)) {
                type.registerProperty(new DecimalProp(name));
            } else {
                type.registerProperty(new DynamicProperty(name, k));
            }
        }
    }
}

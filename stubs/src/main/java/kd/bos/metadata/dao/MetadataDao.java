// Stand-in for the host platform: stored metadata answered from the seed's "entities" section.
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.host.Seed;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.QueryEntity;

/**
 * Seed keys under entities.NUMBER: id (metadata id, default NUMBER) and selectFields, a list of
 * {"alias", "displayName"} for a query entity; without selectFields, the plain (non-entry)
 * properties declared under "props" are the selected fields, captioned by their names.
 */
public class MetadataDao {

    private MetadataDao() {
    }

    /** The metadata id of the entity with this number; null when the seed does not know it. */
    public static String getIdByNumber(String number, MetaCategory category) {
        JSONObject entity = number == null ? null : Seed.section("entities").getJSONObject(number);
        if (entity == null) {
            return null;
        }
        String id = entity.getString("id");
        return id != null ? id : number;
    }

    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        if (id == null) {
            return null;
        }
        for (Map.Entry<String, Object> entry : Seed.section("entities").entrySet()) {
            if (!(entry.getValue() instanceof JSONObject)) {
                continue;
            }
            JSONObject entity = (JSONObject) entry.getValue();
            String entityId = entity.getString("id") != null ? entity.getString("id") : entry.getKey();
            if (id.equals(entityId)) {
                List<QuerySelectField> fields = new ArrayList<>();
                JSONArray selectFields = entity.getJSONArray("selectFields");
                JSONObject props = entity.getJSONObject("props");
                if (selectFields == null && props != null) {
                    for (Map.Entry<String, Object> prop : props.entrySet()) {
                        if (prop.getValue() instanceof String) {
                            fields.add(new QuerySelectField(prop.getKey(), new LocaleString(prop.getKey())));
                        }
                    }
                } else if (selectFields != null) {
                    for (int i = 0; i < selectFields.size(); i++) {
                        JSONObject field = selectFields.getJSONObject(i);
                        String displayName = field.getString("displayName");
                        fields.add(new QuerySelectField(field.getString("alias"),
                            new LocaleString(displayName != null ? displayName : field.getString("alias"))));
                    }
                }
                return new EntityMetadata(Collections.singletonList(new QueryEntity(fields)));
            }
        }
        return null;
    }
}

// Stand-in for the host platform: form runtime metadata read from the seed section "runtimemeta".
package kd.bos.service.metadata.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Seed;
import kd.bos.service.metadata.MetadataService;

/**
 * Seed layout: {"runtimemeta": {"FORMID": {"RUNTIMETYPE": {"KEY": text or JSON}}}}. With a key, the
 * answer is the value under that key as text; without, the runtime type's whole object.
 */
public class SeedMetadataService implements MetadataService {

    @Override
    public String loadFormRuntimeMeta(String formId, int runtimeType, String key) {
        JSONObject forms = Seed.section("runtimemeta");
        JSONObject form = formId == null ? null : forms.getJSONObject(formId);
        JSONObject meta = form == null ? null : form.getJSONObject(String.valueOf(runtimeType));
        if (meta == null) {
            return "";
        }
        if (key == null || key.isEmpty()) {
            return meta.toJSONString();
        }
        Object part = meta.get(key);
        if (part == null) {
            return "";
        }
        if (part instanceof String) {
            return (String) part;
        }
        return JSON.toJSONString(part);
    }
}

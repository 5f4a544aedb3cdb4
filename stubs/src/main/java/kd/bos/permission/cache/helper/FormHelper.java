// Stand-in for the host platform: form display names from the entity metadata.
package kd.bos.permission.cache.helper;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class FormHelper {

    public static String getFormName(String formId) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        LocaleString name = type == null ? null : type.getDisplayName();
        String text = name == null ? null : name.getLocaleValue();
        return text == null || text.isEmpty() ? formId : text;
    }
}

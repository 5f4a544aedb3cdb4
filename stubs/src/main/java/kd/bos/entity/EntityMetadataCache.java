// Stand-in for the host platform: entity metadata, built from the seed's "entities" section.
package kd.bos.entity;

import kd.bos.host.Meta;

public final class EntityMetadataCache {
    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return Meta.type(entityNumber);
    }
}

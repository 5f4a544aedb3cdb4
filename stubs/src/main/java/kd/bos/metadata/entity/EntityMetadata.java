// Stand-in for the host platform: the stored metadata of an entity, with its items.
package kd.bos.metadata.entity;

import java.util.List;

import kd.bos.metadata.AbstractMetadata;

public class EntityMetadata extends AbstractMetadata {

    private final List<Object> items;

    public EntityMetadata(List<Object> items) {
        this.items = items;
    }

    public List<Object> getItems() {
        return items;
    }
}

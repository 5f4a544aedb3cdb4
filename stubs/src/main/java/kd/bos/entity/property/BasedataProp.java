// Stand-in for the host platform: a base-data reference property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    private final String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        super(name, "ref");
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    /** The type of the referenced entity, as TeamEmpHelper reads its properties. */
    public kd.bos.dataentity.metadata.IDataEntityType getComplexType() {
        return kd.bos.host.Meta.type(baseEntityId);
    }

    /** The type of the referenced entity. */
    public kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getDynamicComplexPropertyType() {
        return kd.bos.host.Meta.type(baseEntityId);
    }
}

// Stand-in for the host platform: a property of an entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty extends IMetadata {
    Class<?> getPropertyType();

    Object getValue(Object dataEntity);

    IDataEntityType getParent();

    kd.bos.dataentity.entity.LocaleString getDisplayName();

    /** The stand-in's declared properties are all stored in the database. */
    default boolean isDbIgnore() {
        return false;
    }
}

// Stand-in for the host platform: a multi-language text property (its texts sit in a locale table).
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicLocaleProperty extends DynamicProperty {
    private final DynamicObjectType itemType;

    public DynamicLocaleProperty(String name, DynamicObjectType itemType) {
        super(name, "localetext");
        this.itemType = itemType;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }
}

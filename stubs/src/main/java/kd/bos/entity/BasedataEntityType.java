// Stand-in for the host platform: the type of a base-data entity.
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {
    private final String nameProperty = "name";
    private final String numberProperty = "number";

    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNameProperty() {
        return nameProperty;
    }

    public String getNumberProperty() {
        return numberProperty;
    }
}

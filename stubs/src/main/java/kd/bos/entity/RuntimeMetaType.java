// Stand-in for the host platform: kinds of runtime metadata a form has.
package kd.bos.entity;

public enum RuntimeMetaType {
    MobList(1);

    private final int value;

    RuntimeMetaType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

// Stand-in for the host platform: how a form is opened; forValue maps the stored integer code.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage(0),
    NewTabPage(1),
    Modal(2),
    NewWindow(10),
    Floating(4),
    InContainer(5),
    PageDrawer(6);

    private final int value;

    ShowType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ShowType forValue(int value) {
        for (ShowType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}

// Stand-in for the host platform: the base of a chart axis option.
package kd.hr.hbp.common.workbench.engine.echarts.origin.coord.cartesian;

public abstract class AxisOption {
    private final String type;
    private String name;

    protected AxisOption(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    protected void putName(String name) {
        this.name = name;
    }
}

// Stand-in for the host platform: a value axis of a chart.
package kd.hr.hbp.common.workbench.engine.echarts.components.coord.cartesian;

import kd.hr.hbp.common.workbench.engine.echarts.origin.coord.cartesian.AxisOption;

public class ValueAxis extends AxisOption {
    public ValueAxis() {
        super("value");
    }

    public ValueAxis setName(String name) {
        putName(name);
        return this;
    }
}

// Stand-in for the host platform: a category axis of a chart.
package kd.hr.hbp.common.workbench.engine.echarts.components.coord.cartesian;

import kd.hr.hbp.common.workbench.engine.echarts.origin.coord.cartesian.AxisOption;

public class CategoryAxis extends AxisOption {
    private String[] data;

    public CategoryAxis() {
        super("category");
    }

    public CategoryAxis setName(String name) {
        putName(name);
        return this;
    }

    public String[] getData() {
        return data;
    }

    public CategoryAxis setData(String[] data) {
        this.data = data;
        return this;
    }
}

// Stand-in for the host platform: a line chart builder.
package kd.hr.hbp.common.workbench.engine.echarts;

import kd.hr.hbp.common.workbench.engine.echarts.charts.line.LineSeries;
import kd.hr.hbp.common.workbench.engine.echarts.components.coord.cartesian.CategoryAxis;
import kd.hr.hbp.common.workbench.engine.echarts.components.coord.cartesian.ValueAxis;

public class Line {
    private final Option option = new Option();

    public void addXAxis(String name, String[] data) {
        option.addXAxis(new CategoryAxis().setName(name).setData(data));
    }

    public void addYAxis() {
        option.addYAxis(new ValueAxis());
    }

    public void addSeries(String name, Object[] data) {
        option.addSeries(new LineSeries().setName(name).setData(data));
    }

    public Option getOption() {
        return option;
    }
}

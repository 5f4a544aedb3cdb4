// Stand-in for the host platform: a bar (or column) chart builder.
package kd.hr.hbp.common.workbench.engine.echarts;

import kd.hr.hbp.common.workbench.engine.echarts.charts.bar.BarSeries;
import kd.hr.hbp.common.workbench.engine.echarts.components.coord.cartesian.CategoryAxis;
import kd.hr.hbp.common.workbench.engine.echarts.components.coord.cartesian.ValueAxis;

public class Bar {
    private final Option option = new Option();

    public void addXAxis() {
        option.addXAxis(new ValueAxis());
    }

    public void addXAxis(String name, String[] data) {
        option.addXAxis(new CategoryAxis().setName(name).setData(data));
    }

    public void addYAxis() {
        option.addYAxis(new ValueAxis());
    }

    public void addYAxis(String name, String[] data) {
        option.addYAxis(new CategoryAxis().setName(name).setData(data));
    }

    public void addSeries(String name, Object[] data) {
        option.addSeries(new BarSeries().setName(name).setData(data));
    }

    public Option getOption() {
        return option;
    }
}

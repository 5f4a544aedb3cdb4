// Stand-in for the host platform: a gauge chart builder.
package kd.hr.hbp.common.workbench.engine.echarts;

import kd.hr.hbp.common.workbench.engine.echarts.charts.gauge.GaugeSeries;

public class Gauge {
    private final Option option = new Option();

    public void addSeries(GaugeSeries series) {
        option.addSeries(series);
    }

    public Option getOption() {
        return option;
    }
}

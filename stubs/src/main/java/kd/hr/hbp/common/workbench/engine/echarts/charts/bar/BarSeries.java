// Stand-in for the host platform: a bar series of a chart.
package kd.hr.hbp.common.workbench.engine.echarts.charts.bar;

import kd.hr.hbp.common.workbench.engine.echarts.origin.util.SeriesOption;

public class BarSeries extends SeriesOption {
    public BarSeries() {
        super("bar");
    }
}

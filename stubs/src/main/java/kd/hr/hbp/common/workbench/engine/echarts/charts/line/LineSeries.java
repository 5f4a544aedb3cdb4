// Stand-in for the host platform: a line series of a chart.
package kd.hr.hbp.common.workbench.engine.echarts.charts.line;

import kd.hr.hbp.common.workbench.engine.echarts.origin.util.SeriesOption;

public class LineSeries extends SeriesOption {
    public LineSeries() {
        super("line");
    }
}

// Stand-in for the host platform: a gauge series of a chart.
package kd.hr.hbp.common.workbench.engine.echarts.charts.gauge;

import kd.hr.hbp.common.workbench.engine.echarts.origin.util.SeriesOption;

public class GaugeSeries extends SeriesOption {
    public GaugeSeries() {
        super("gauge");
    }

    public GaugeSeries setData(GaugeDataItem[] data) {
        super.setData(data);
        return this;
    }
}

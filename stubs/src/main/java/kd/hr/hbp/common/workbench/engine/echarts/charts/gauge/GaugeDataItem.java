// Stand-in for the host platform: one value of a gauge series.
package kd.hr.hbp.common.workbench.engine.echarts.charts.gauge;

public class GaugeDataItem {
    private String name;
    private Number value;

    public String getName() {
        return name;
    }

    public GaugeDataItem setName(String name) {
        this.name = name;
        return this;
    }

    public Number getValue() {
        return value;
    }

    public GaugeDataItem setValue(Number value) {
        this.value = value;
        return this;
    }
}

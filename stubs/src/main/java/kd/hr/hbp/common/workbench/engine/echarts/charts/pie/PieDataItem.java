// Stand-in for the host platform: one slice of a pie series.
package kd.hr.hbp.common.workbench.engine.echarts.charts.pie;

public class PieDataItem {
    private String name;
    private Object value;

    public String getName() {
        return name;
    }

    public PieDataItem setName(String name) {
        this.name = name;
        return this;
    }

    public Object getValue() {
        return value;
    }

    public PieDataItem setValue(Object value) {
        this.value = value;
        return this;
    }
}

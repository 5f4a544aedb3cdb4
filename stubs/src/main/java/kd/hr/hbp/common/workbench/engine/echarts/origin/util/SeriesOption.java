// Stand-in for the host platform: the base of a chart series option.
package kd.hr.hbp.common.workbench.engine.echarts.origin.util;

public abstract class SeriesOption {
    private final String type;
    private String name;
    private Object[] data;
    private Integer yAxisIndex;

    protected SeriesOption(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public SeriesOption setName(String name) {
        this.name = name;
        return this;
    }

    public Object[] getData() {
        return data;
    }

    public SeriesOption setData(Object[] data) {
        this.data = data;
        return this;
    }

    public Integer getYAxisIndex() {
        return yAxisIndex;
    }

    public SeriesOption setYAxisIndex(Integer yAxisIndex) {
        this.yAxisIndex = yAxisIndex;
        return this;
    }
}

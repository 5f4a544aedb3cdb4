// Stand-in for the host platform: a chart option (axes and series).
package kd.hr.hbp.common.workbench.engine.echarts;

import com.alibaba.fastjson.annotation.JSONField;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kd.hr.hbp.common.workbench.engine.echarts.origin.coord.cartesian.AxisOption;
import kd.hr.hbp.common.workbench.engine.echarts.origin.util.SeriesOption;

public class Option {
    private AxisOption[] xAxis;
    private AxisOption[] yAxis;
    private SeriesOption[] series;

    @JSONField(name = "xAxis")
    public AxisOption[] getXAxis() {
        return xAxis;
    }

    public void setXAxis(AxisOption[] xAxis) {
        this.xAxis = xAxis;
    }

    @JSONField(name = "yAxis")
    public AxisOption[] getYAxis() {
        return yAxis;
    }

    public void setYAxis(AxisOption[] yAxis) {
        this.yAxis = yAxis;
    }

    public SeriesOption[] getSeries() {
        return series;
    }

    public void setSeries(SeriesOption[] series) {
        this.series = series;
    }

    void addXAxis(AxisOption axis) {
        xAxis = append(xAxis, axis, new AxisOption[0]);
    }

    void addYAxis(AxisOption axis) {
        yAxis = append(yAxis, axis, new AxisOption[0]);
    }

    void addSeries(SeriesOption one) {
        series = append(series, one, new SeriesOption[0]);
    }

    private static <T> T[] append(T[] arr, T item, T[] empty) {
        List<T> list = arr == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(arr));
        list.add(item);
        return list.toArray(empty);
    }
}

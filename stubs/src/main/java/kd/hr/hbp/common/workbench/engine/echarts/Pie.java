// Stand-in for the host platform: a pie chart builder.
package kd.hr.hbp.common.workbench.engine.echarts;

import kd.hr.hbp.common.workbench.engine.echarts.charts.pie.PieDataItem;
import kd.hr.hbp.common.workbench.engine.echarts.origin.util.SeriesOption;

public class Pie {
    private final Option option = new Option();

    public void addSeries(String name, PieDataItem[] data) {
        SeriesOption series = new SeriesOption("pie") {
        };
        option.addSeries(series.setName(name).setData(data));
    }

    public Option getOption() {
        return option;
    }
}

// Stand-in for the host platform: the data of a rank card.
package kd.hr.hbp.common.workbench.engine.carddataset.vo;

import java.util.List;
import java.util.Map;

public class RankChartDataVO extends ChartDataVO {
    private List<Map<String, Object>> source;

    public RankChartDataVO() {
    }

    public List<Map<String, Object>> getSource() {
        return source;
    }

    public void setSource(List<Map<String, Object>> source) {
        this.source = source;
    }
}

// Stand-in for the host platform: the data of a gauge card.
package kd.hr.hbp.common.workbench.engine.carddataset.vo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kd.hr.hbp.common.workbench.engine.echarts.Option;

public class GuageChartDataVO {
    private Option option;
    private List<Map<String, Object>> auxiliaryData = new ArrayList<>();
    private int pageNum;
    private int pageSize;
    private int total;

    public GuageChartDataVO() {
    }

    public Option getOption() {
        return option;
    }

    public void setOption(Option option) {
        this.option = option;
    }

    public List<Map<String, Object>> getAuxiliaryData() {
        return auxiliaryData;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void addAuxiliaryData(Map<String, Object> item) {
        auxiliaryData.add(item);
    }
}

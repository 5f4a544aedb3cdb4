// Stand-in for the host platform: the data of a chart card.
package kd.hr.hbp.common.workbench.engine.carddataset.vo;

import java.util.List;
import kd.hr.hbp.common.workbench.engine.echarts.Option;

public class ChartDataVO {
    private Option option;
    private List<DimensionDataVO> dimensionData;
    private int pageNum;
    private int pageSize;
    private int total;

    public ChartDataVO() {
    }

    public Option getOption() {
        return option;
    }

    public void setOption(Option option) {
        this.option = option;
    }

    public List<DimensionDataVO> getDimensionData() {
        return dimensionData;
    }

    public void setDimensionData(List<DimensionDataVO> dimensionData) {
        this.dimensionData = dimensionData;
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
}

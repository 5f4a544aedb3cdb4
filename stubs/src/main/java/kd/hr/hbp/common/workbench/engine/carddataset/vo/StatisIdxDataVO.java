// Stand-in for the host platform: the data of a statistic index card.
package kd.hr.hbp.common.workbench.engine.carddataset.vo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StatisIdxDataVO {
    private List<Map<String, Object>> source = new ArrayList<>();
    private int pageNum;
    private int pageSize;
    private int total;

    public StatisIdxDataVO() {
    }

    public List<Map<String, Object>> getSource() {
        return source;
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

    public void addSource(Map<String, Object> item) {
        source.add(item);
    }
}

// Stand-in for the host platform: the designer view of a data set configuration.
package kd.hr.hbp.common.workbench.engine.carddataset.vo.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataConfigVO {
    private String dataSetType;
    private List<DataConfigDimensionVO> dimension = new ArrayList<>();
    private List<DataConfigDrillDicVO> drillDic = new ArrayList<>();
    private List<DataConfigDimensionVO> indicator = new ArrayList<>();
    private List<DataConfigParamsVO> params = new ArrayList<>();
    private Map<String, Object> other;
    private Integer maxPageSize;
    private String reportType;

    public DataConfigVO() {
    }

    public String getDataSetType() {
        return dataSetType;
    }

    public void setDataSetType(String dataSetType) {
        this.dataSetType = dataSetType;
    }

    public List<DataConfigDimensionVO> getDimension() {
        return dimension;
    }

    public List<DataConfigDrillDicVO> getDrillDic() {
        return drillDic;
    }

    public List<DataConfigDimensionVO> getIndicator() {
        return indicator;
    }

    public List<DataConfigParamsVO> getParams() {
        return params;
    }

    public Map<String, Object> getOther() {
        return other;
    }

    public void setOther(Map<String, Object> other) {
        this.other = other;
    }

    public Integer getMaxPageSize() {
        return maxPageSize;
    }

    public void setMaxPageSize(Integer maxPageSize) {
        this.maxPageSize = maxPageSize;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }
}

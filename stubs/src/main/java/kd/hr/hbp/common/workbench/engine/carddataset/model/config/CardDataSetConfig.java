// Stand-in for the host platform: the configuration of a card data set.
package kd.hr.hbp.common.workbench.engine.carddataset.model.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.LocaleString;

public class CardDataSetConfig {
    private String number;
    private LocaleString name;
    private LocaleString description;
    private String dataSetType;
    private String reportType;
    private Integer maxPageSize;
    private Map<String, Object> other = new HashMap<>(16);
    private List<CardDataSetDimension> dimensionList;
    private List<CardDataSetStatistic> statisticList;
    private List<CardDataSetFilterParam> filterParamList;

    public CardDataSetConfig() {
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public LocaleString getDescription() {
        return description;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }

    public String getDataSetType() {
        return dataSetType;
    }

    public void setDataSetType(String dataSetType) {
        this.dataSetType = dataSetType;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public Integer getMaxPageSize() {
        return maxPageSize;
    }

    public void setMaxPageSize(Integer maxPageSize) {
        this.maxPageSize = maxPageSize;
    }

    public Map<String, Object> getOther() {
        return other;
    }

    public void setOther(Map<String, Object> other) {
        this.other = other;
    }

    public List<CardDataSetDimension> getDimensionList() {
        return dimensionList;
    }

    public void setDimensionList(List<CardDataSetDimension> dimensionList) {
        this.dimensionList = dimensionList;
    }

    public List<CardDataSetStatistic> getStatisticList() {
        return statisticList;
    }

    public void setStatisticList(List<CardDataSetStatistic> statisticList) {
        this.statisticList = statisticList;
    }

    public List<CardDataSetFilterParam> getFilterParamList() {
        return filterParamList;
    }

    public void setFilterParamList(List<CardDataSetFilterParam> filterParamList) {
        this.filterParamList = filterParamList;
    }
}
